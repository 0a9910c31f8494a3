package example.forms;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The screens' scripts under forms/, and what the tests read back from a run. */
final class FormScripts {

    private FormScripts() {
    }

    /**
     * The path is resolved against the working directory, so tests must run with forms/ beneath
     * it. The bytes are decoded as UTF-8 so the Chinese texts in the scripts survive.
     */
    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("forms", name)), StandardCharsets.UTF_8);
    }

    /** The texts of the messages the view showed, in order. */
    static String messages(JSONObject shown) {
        StringBuilder sb = new StringBuilder();
        JSONArray messages = shown.getJSONArray("messages");
        for (int i = 0; i < messages.size(); i++) {
            // Each message becomes "type:text\n", e.g. "success:启用成功。\n". No messages gives an
            // empty string, and a run without a messages array throws NullPointerException at
            // size().
            sb.append(messages.getJSONObject(i).getString("type")).append(':').append(messages.getJSONObject(i).getString("text")).append('\n');
        }
        return sb.toString();
    }
}
