package cn.pelranor.zsyl.qmdd.login.bean;

/**
 * One free account number offered at registration (user_num): its place in the list and the
 * number itself.
 */
public class WelteTecId {
    private String id;
    private String account;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
