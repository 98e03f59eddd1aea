/*
 * An EditText whose limit counts ASCII characters 1 to 126 as half a unit and all other characters
 * as one, enforced by an input filter that setMaxLength installs. getTextLength reports the
 * current text in those units. setTextAndSelection loads text that may exceed the limit by lifting
 * the filter while the text is set.
 */
package cn.talvizo.silkroad.translation.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

public class FullWidthLengthEditView extends EditText {

    int maxLength;

    public FullWidthLengthEditView(Context context) {
        super(context);
    }

    public FullWidthLengthEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullWidthLengthEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;

        // Replaces all filters already set on the view.
        InputFilter[] inputFilter = new InputFilter[1];
        inputFilter[0] = new MixedLengthInputFilter(maxLength);
        setFilters(inputFilter);
    }

    // ASCII characters count as half, all others as one.
    private double calculateLength(CharSequence c) {
        double len = 0;

        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);

            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }

        return len;
    }

    // android's length seems is twice as real length.
    public int getTextLength() {
        int len;

        CharSequence c = getText();

        if (c != null) {
            // Rounds half up: "abc" is 1.5 units and reports 2.
            len = (int) Math.round(calculateLength(c));
        } else {
            len = maxLength;
        }

        return len;
    }

    public void setTextAndSelection(String s) {
        // This compares the raw character count, not units. The temporary LengthFilter admits the
        // whole string, and reinstalling the mixed filter afterwards does not trim text that is
        // already present.
        if (s.length() > maxLength) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(s.length() * 2)});
            setText(s);
            setSelection(s.length());
            setMaxLength(maxLength);
        } else {
            setText(s);
            setSelection(s.length());
        }
    }

    class MixedLengthInputFilter implements InputFilter {
        private int maxLength;

        public MixedLengthInputFilter(int maxLength) {
            super();

            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence result;
            // round(x - 0.5) gives whole units rounded down: "abc" (1.5) gives 1 and "abcd" (2.0)
            // gives 2.
            int android_len = (int) Math.round(calculateLength(dest.toString()) - 0.5); // android's length.
            // Incoming characters are then admitted one per remaining unit. Example: with
            // maxLength 5 and dest 中文 (2 units) and nothing replaced, room is 3, so typing "abcd"
            // keeps "abc".
            int real_len = maxLength - (android_len - (dend - dstart)); // room left for new input.

            if (real_len > 0) {
                if (real_len >= end - start) {
                    // Returning null accepts the input unchanged.
                    result = null;
                } else {
                    end = real_len + start;

                    // Skip for combinative Unicode character, otherwise it
                    // will error.
                    if (Character.isHighSurrogate(source.charAt(end - 1))) {
                        end--;

                        // Example: with room for one character, pasting an emoji keeps only its
                        // high surrogate, which is then dropped, so the insertion is rejected as
                        // empty.
                        if (end == start) {
                            result = "";
                        } else {
                            result = source.subSequence(start, end);
                        }
                    } else {
                        result = source.subSequence(start, end);
                    }
                }
            } else {
                result = "";
            }

            return result;
        }
    }
}
