/*
 * Appends the current text of an EditText to a StringBuilder and leaves the field unchanged.
 */
package app.dialog;

import android.widget.EditText;

public final class TextAppender {
    public static void appendText(EditText editText, StringBuilder target) {
        String str = editText.getText().toString();
        target.append(str);
    }
}
