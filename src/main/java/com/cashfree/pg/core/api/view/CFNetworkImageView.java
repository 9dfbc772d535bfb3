/*
 * Image view subclass with the two standard constructors and no behaviour beyond
 * AppCompatImageView's.
 */
package com.cashfree.pg.core.api.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CFNetworkImageView extends AppCompatImageView {
    public CFNetworkImageView(Context context) {
        super(context);
    }

    public CFNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
