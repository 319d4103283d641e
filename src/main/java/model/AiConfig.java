package model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The AI chat menu (Ai_menu, from the server or the bundled R.string.ai_menu) as AiMenuLoader
 * reads it: the texts of the page, the models with their search flag, and the menu entries.
 */
public class AiConfig {
    public int version;
    public String searchText;
    public String sendText;
    public String loadText;
    public String failText;
    public String stopText;
    public String newText;
    /** Prefix of a streamed data line, and of the line that ends the stream. */
    public String streamSText;
    public String streamEndText;
    public String reasonShowText;
    /** The greeting shown in the empty input. */
    public String aiText;
    /** model -> 1 when it can search the web. */
    public HashMap<String, Integer> modelSearch;
    public ArrayList<String> modelList;
    public HashMap<Integer, String> menuMap = new HashMap<>();
    public String selectedModel;
    /** Width of the longest model name, for the model menu. */
    public int maxTextWidth;
    public int textColor;
    public int accentColor;
    public int selectedBackground;
    public int normalBackground;
}
