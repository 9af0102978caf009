// Stand-in for OtpView: a digit field of itemCount boxes (drawn as a plain text field) that reports the code once it is full.
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {

    private static final int DEFAULT_ITEM_COUNT = 4;
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final String PACKAGE_NS_PREFIX = "http://schemas.android.com/apk/res/";

    private final int itemCount;
    private OnOtpCompletionListener onOtpCompletionListener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemCount = readItemCount(context, attrs);
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(itemCount)});
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "inputType") == null) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onOtpCompletionListener != null && s.length() == itemCount) {
                    onOtpCompletionListener.onOtpCompleted(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Number of boxes: app:itemCount from the layout, else android:maxLength, else 4. */
    private static int readItemCount(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return DEFAULT_ITEM_COUNT;
        }
        // This reads the raw layout attributes instead of styled ones, so an itemCount that is set
        // only through a style or theme is not seen here. The count then falls back to maxLength
        // or 4, unlike the library, which reads the count from its styled attributes.
        int count = attrs.getAttributeIntValue(APP_NS, "itemCount", 0);
        if (count <= 0) {
            count = attrs.getAttributeIntValue(PACKAGE_NS_PREFIX + context.getPackageName(), "itemCount", 0);
        }
        if (count <= 0) {
            count = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 0);
        }
        return count > 0 ? count : DEFAULT_ITEM_COUNT;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        this.onOtpCompletionListener = listener;
    }
}
