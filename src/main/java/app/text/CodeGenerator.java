package app.text;

import java.util.Random;

/**
 * Makes the short check code that GetPasswordCodeActivity shows on its button and compares,
 * lower-cased, with what the user types.
 */
public class CodeGenerator {

    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyz";
    private static final int LENGTH = 4;
    private static CodeGenerator instance;
    private final Random random = new Random();

    public static synchronized CodeGenerator getInstance() {
        if (instance == null) {
            instance = new CodeGenerator();
        }
        return instance;
    }

    public String createCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            code.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return code.toString();
    }
}
