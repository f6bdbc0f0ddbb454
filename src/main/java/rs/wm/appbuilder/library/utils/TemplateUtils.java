/*
 * Loads HTML templates from the app's assets and fills in ${name} placeholders from a map. get
 * builds the asset name and reads the whole stream through getStringFromInputStream; on failure it
 * returns null. replaceTemplateVariables turns a null or empty template into "".
 */
package rs.wm.appbuilder.library.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Map;

import rs.wm.appbuilder.library.MainApplication;

public class TemplateUtils {

	public static String replaceTemplateVariables(Map<String, String> contentMap, String template) {
        String content = "";

        if (!TextUtils.isEmpty(template) && contentMap != null) {
            StringBuilder sb = new StringBuilder();

            char[] ca = template.toCharArray();
            int len = ca.length;

            String key;
            String value;
            
            for (int i = 0; i < len; i++) {
                // ${name} placeholders are replaced by their value, unknown names are dropped
                if (ca[i] == '$' && i + 1 < len && ca[i+1] == '{') {
                    i++;
                    int begin = ++i;
                    // Stops on '}' or the last index. "${name}!" with name mapped to "Bob" gives
                    // "Bob!", since the for loop's i++ steps past '}'. An unclosed "${ab" yields
                    // key "a" and drops the rest.
                    while (i < len-1 && ca[i] != '}') {
                        i++; 
                    }
                    key = template.substring(begin, i);
                    
                    value = contentMap.get(key);
                    if (value != null) {
                        sb.append(value);
                    }
                } else {
                    sb.append(ca[i]);
                }
            }

            content = sb.toString();
        }

        return content;
    }
	
	public static String getStringFromInputStream(InputStream is) throws IOException {
        char[] buf = new char[4096];
        // Decodes as UTF-8 in reads of up to 4096 chars until read returns -1.
        InputStreamReader isr = new InputStreamReader(is, "UTF8");
        StringWriter isw = new StringWriter();
        int n;
        while (-1 != (n = isr.read(buf))) {
            isw.write(buf, 0, n);
        }
        return isw.toString();
    }
	
	/**
	 * Opens templateName plus ".html"; an IOException is logged and yields null.
	 */
	public static String get(String templateName) {
		String templateContent = null;

        try {
            String templateFileName = templateName + ".html";
            InputStream ins = MainApplication.getApp().getAssets().open(templateFileName);
            templateContent = getStringFromInputStream(ins);
        } catch (IOException e) {
            Log.e("TemplateManager", "Error while loading template: " + templateName);
        }

        return templateContent;
	}

}
