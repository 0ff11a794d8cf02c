package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Static helpers for telling HSL (smart action JSON) messages apart and writing downloads to disk.
 */
public class IOUtils {

    /**
     * True only when the text looks like a JSON object or array and the smart action parser
     * accepts it. Null input, and any exception from parsing, count as false.
     */
    public static boolean isJsonHslSupported(String message) {
        if (message == null) {
            return false;
        }
        String text = message.trim();
        if (!((text.startsWith("{") && text.endsWith("}")) || (text.startsWith("[") && text.endsWith("]")))) {
            return false;
        }
        try {
            return SmartActionUtils.parseSmartActionModel(text) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for chats the inbox does not preview: the task box row ("TSK" id), HSL silent
     * messages, and HSL text messages that hold only quick replies.
     */
    public static boolean isMessageSilentOrQuickReply(String chatId, String message) {
        if (chatId.startsWith("TSK")) {
            return true;
        }
        if (!isJsonHslSupported(message)) {
            return false;
        }
        BaseSmartActionModel model = SmartActionUtils.parseSmartActionModel(message);
        if (model.getType() == BaseSmartActionModel.SmartActionType.SILENT) {
            return true;
        }
        if (model.getType() == BaseSmartActionModel.SmartActionType.TEXT) {
            List<Actionable> quickReplies = SmartActionUtils.getQuickReplies(model);
            return quickReplies != null && !quickReplies.isEmpty()
                    && (model.getText() == null || model.getText().trim().isEmpty());
        }
        return false;
    }

    /**
     * Streams the body into the file at path. Returns the file, or null if writing fails.
     */
    public static File writeResponseBodyToDisk(String path, ResponseBody body) {
        File file = new File(path);
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return file;
        } catch (IOException e) {
            AnalyticUtils.logException(e);
            return null;
        }
    }
}
