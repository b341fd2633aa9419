/*
 * Checks that bracketed face tags in a chat string become ImageSpans covering exactly the tag's
 * characters and showing the right drawable. Each span is identified by its start-end range and
 * the centre pixel of its bitmap, compared against the face drawable scaled to 150 by 150.
 */
package com.jalnorio.wtylivekit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.jalnorio.wtylivekit.xiaozhibo.common.utils.ExpressionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExpressionUtilTest {
    Context ctx = RuntimeEnvironment.getApplication();

    String spans(SpannableString s) {
        StringBuilder b = new StringBuilder();
        for (ImageSpan i : s.getSpans(0, s.length(), ImageSpan.class)) {
            b.append(s.getSpanStart(i)).append('-').append(s.getSpanEnd(i)).append(' ')
                    .append(((BitmapDrawable) i.getDrawable()).getBitmap().getPixel(75, 75)).append(';');
        }
        return b.toString();
    }

    int face(int id) {
        // Uses the same scaling as the span bitmaps so the centre pixels are comparable; 75 is the
        // middle of 150.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(ctx.getResources(), id), 150, 150, true).getPixel(75, 75);
    }

    @Test
    public void faceTagsBecomeImageSpansOfTheirFaces() throws Exception {
        SpannableString s = new SpannableString("ab[色]cd[微笑]");
        ExpressionUtil.dealExpressions(ctx, "ab[色]cd[微笑]", s, 0);
        int f4 = face(R.drawable.face4), f6 = face(R.drawable.face6);
        // In "ab[色]cd[微笑]", [色] covers 2-5 and [微笑] covers 7-11, with exclusive end indices.
        assertEquals("2-5 " + f4 + ";7-11 " + f6 + ";", spans(s));
        assertEquals("2-6 " + f6 + ";8-11 " + f4 + ";", spans(ExpressionUtil.getExpressionString(ctx, "ab[微笑]cd[色]")));
        // The unknown tag [ok] gets no span, but the [色] after it is still found at 4-7.
        assertEquals("4-7 " + f4 + ";", spans(ExpressionUtil.getExpressionString(ctx, "[ok][色]")));
        // A stray ] before the first [ does not throw the matching off.
        s = new SpannableString("a]b[ok][色]");
        ExpressionUtil.dealExpressions(ctx, "a]b[ok][色]", s, 0);
        assertEquals("7-10 " + f4 + ";", spans(s));
    }
}
