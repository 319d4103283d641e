/*
 * Builds a node tree from a token stream with no HTML repair rules: i hands each token kind to a
 * method that creates the matching node and appends it through s. Open elements are tracked on the
 * list e, whose bottom entry is d. o pushes each start-tag element unless startTag.B() is set, and
 * u pops back to the nearest open element whose name matches an end tag. Fragments are parsed the
 * same way as whole input, and the children of d are returned.
 */
package org.jsoup.parser;

import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import org.jsoup.nodes.p_2;
import org.jsoup.nodes.q_2;

public class n_2 extends m_2 {
    @Override
    f_2 c() {
        return f_2.d;
    }

    @Override
    protected void e(Reader reader, String baseUri, g_2 parser) {
        super.e(reader, baseUri, parser);
        // Seeding e with d gives top-level nodes an entry to sit under; the document's output
        // settings are then set to xml syntax and xhtml escaping.
        this.e.add(this.d);
        this.d.A1().o(org.jsoup.nodes.f_2.a_2.a_3.xml).f(org.jsoup.nodes.i_2.c_2.xhtml).l(false);
    }

    @Override
    List<org.jsoup.nodes.m_2> h(String inputFragment, org.jsoup.nodes.h_2 context, String baseUri, g_2 parser) {
        // The context element is ignored, so a fragment is parsed just like complete input.
        return t(inputFragment, baseUri, parser);
    }

    @Override
    protected boolean i(i_2 token) {
        // Every token is accepted and true is returned; EOF needs no work, and any other type goes
        // to the helper call with the type in its message.
        switch (token.a) {
            case StartTag:
                o(token.e());
                break;
            case EndTag:
                u(token.d());
                break;
            case Comment:
                q(token.b());
                break;
            case Character:
                p(token.a());
                break;
            case Doctype:
                r(token.c());
                break;
            case EOF:
                break;
            default:
                org.jsoup.helper.e_2.a("Unexpected token type: " + token.a);
                break;
        }
        return true;
    }

    org.jsoup.nodes.h_2 o(i_2.h_2 startTag) {
        h_2 tag = n(startTag.C(), this.h);
        if (startTag.A()) {
            startTag.l.r(this.h);
        }
        org.jsoup.nodes.h_2 el = new org.jsoup.nodes.h_2(tag, null, this.h.c(startTag.l));
        s(el);
        // An element with startTag.B() set stays off e, so end-tag handling in u never finds or
        // pops it.
        if (startTag.B()) {
            if (!tag.i()) {
                tag.o();
            }
        } else {
            this.e.add(el);
        }
        return el;
    }

    private void s(org.jsoup.nodes.m_2 node) {
        a().k0(node);
    }

    void p(i_2.c_2 characterToken) {
        org.jsoup.nodes.m_2 textNode;
        String data = characterToken.q();
        // The token's f() flag chooses which of the two text node types is built from the same
        // data.
        if (characterToken.f()) {
            textNode = new org.jsoup.nodes.c_2(data);
        } else {
            textNode = new p_2(data);
        }
        s(textNode);
    }

    void q(i_2.d_2 commentToken) {
        org.jsoup.nodes.d_2 comment = new org.jsoup.nodes.d_2(commentToken.s());
        org.jsoup.nodes.l_2 insert = comment;
        // A comment is replaced by the declaration g0() returns only when the token's d flag and
        // j0() both hold and g0() is not null; otherwise the comment itself is inserted.
        if (commentToken.d && comment.j0()) {
            q_2 decl = comment.g0();
            if (decl != null) {
                insert = decl;
            }
        }
        s(insert);
    }

    void r(i_2.e_2 doctypeToken) {
        org.jsoup.nodes.g_2 doctypeNode = new org.jsoup.nodes.g_2(this.h.d(doctypeToken.p()), doctypeToken.r(), doctypeToken.s());
        doctypeNode.h0(doctypeToken.q());
        s(doctypeNode);
    }

    private void u(i_2.g_2 endTag) {
        int bottom;
        org.jsoup.nodes.h_2 firstFound = null;
        String elName = this.h.d(endTag.b);
        // only the top 256 levels of the stack are searched for the matching open element
        if (this.e.size() - 1 >= 256) {
            // For example, with 300 entries on e the search covers indices 299 down to 43.
            bottom = this.e.size() - 257;
        } else {
            bottom = 0;
        }
        int pos = this.e.size() - 1;
        while (true) {
            if (pos < bottom) {
                break;
            } else if (((org.jsoup.nodes.h_2) this.e.get(pos)).E().equals(elName)) {
                firstFound = (org.jsoup.nodes.h_2) this.e.get(pos);
                break;
            } else {
                pos--;
            }
        }
        // With no match the end tag is ignored and e is unchanged; otherwise every entry above the
        // match is removed, then the match itself.
        if (firstFound != null) {
            int pos2 = this.e.size() - 1;
            while (true) {
                if (pos2 < 0) {
                    return;
                }
                org.jsoup.nodes.h_2 element = (org.jsoup.nodes.h_2) this.e.get(pos2);
                this.e.remove(pos2);
                if (element == firstFound) {
                    return;
                }
                pos2--;
            }
        }
    }

    List<org.jsoup.nodes.m_2> t(String inputFragment, String baseUri, g_2 parser) {
        e(new StringReader(inputFragment), baseUri, parser);
        m();
        return this.d.q();
    }
}
