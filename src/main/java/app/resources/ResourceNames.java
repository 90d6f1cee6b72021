/*
 * Turns a resource id into its entry name. It returns UNKNOWN for -1 and a question mark followed
 * by the id when the lookup throws, so id 12 with no matching resource gives ?12.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("LogConditional")
public final class ResourceNames {
    public static String getResourceName(Context context, int id) {
        try {
            return (id != -1) ? context.getResources().getResourceEntryName(id) : "UNKNOWN";
        } catch (Exception e) {
            return "?" + id;
        }
    }
}
