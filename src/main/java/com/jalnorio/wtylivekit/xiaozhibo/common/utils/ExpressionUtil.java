/*
 * Turns chat text into a SpannableString in which each known face tag, a bracketed name from a
 * fixed list of 27, is covered by an ImageSpan showing a 150x150 bitmap. A tag's index in the list
 * selects the drawable field named "face" plus that index, which is looked up by reflection on
 * R.drawable. getExpressionString scans the text with a regex through dealExpression, which
 * recurses from the end of each span it places. dealExpressions does the same work by searching
 * for brackets in substrings, carrying an offset into the shared spannable.
 */
package com.jalnorio.wtylivekit.xiaozhibo.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.jalnorio.wtylivekit.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

    /**
     * Handles only the first known tag at or after start, then recurses from that tag's end.
     * Reflection errors propagate to the caller.
     */
    public static void dealExpression(Context context,SpannableString spannableString, Pattern pattern, int start) throws SecurityException,
            NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // The matcher rescans from the beginning of the whole string on every call, so matches
            // before start were already handled by an earlier call.
            if (matcher.start() < start) {
                continue;
            }
            // the drawable for a face tag is named "face" followed by its index in the list
            String faceName = "face";
            // The list index becomes the drawable suffix, so reordering it changes the images:
            // "[色]" is at index 4 and maps to face4.
            String[] item = {"[可爱]","[龇牙]","[我最美]","[饥饿]","[色]","[小纠结]","[微笑]","[卖萌]","[疑问]","[奋斗]","[偷笑]",
                    "[害羞]","[亲亲]","[托腮]","[坏笑]","[憨笑]","[泪奔]","[得意]","[抠鼻]","[爱哭]","[点赞]","[强]","[抱拳]","[握手]","[太阳]","[爱心]","[玫瑰]"};
            for (int i = 0; i< item.length;i++) {
                if(item[i].equals(key)){
                    faceName = faceName+i;
                }
            }
            if (faceName.equals("face")) {
                // not a face tag: its text stays as it is
                continue;
            }
            // This throws NoSuchFieldException when no drawable has that name. getExpressionString
            // catches it, and the spans placed before it remain.
            Field field = R.drawable.class.getDeclaredField(faceName);

            // R fields are static, so get takes null. The int resource id is read back by parsing
            // its string form.
            int resId = Integer.parseInt(field.get(null).toString());
            if (resId != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                // The bitmap is stretched to 150x150 whatever its original aspect ratio.
                bitmap = Bitmap.createScaledBitmap(bitmap,150,150,true);
                ImageSpan imageSpan = new ImageSpan(bitmap, ImageSpan.ALIGN_BOTTOM);
                int end = matcher.start() + key.length();
                // The span covers exactly the tag's characters, so the image is drawn in their
                // place while the underlying text stays unchanged.
                spannableString.setSpan(imageSpan, matcher.start(), end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (end < spannableString.length()) {
                    // 如果整个字符串还未验证完，则继续。。
                    dealExpression(context,spannableString, pattern, end);
                }
                // The recursive call has already covered the rest of the string, so the scan stops
                // here rather than placing spans again.
                break;
            }
        }
    }
    /**
     * text must be the suffix of spannableString's text that begins at offset start. Every span
     * position is start plus an index into text.
     */
    public static void dealExpressions(Context context,String text,SpannableString spannableString , int start) throws SecurityException,
            NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
        if(!TextUtils.isEmpty(text)){
            Bitmap bitmap = null;
            int resId = 0;
            Field field = null;
            // The loop needs a "[" followed later by a "]". A lone bracket, or no brackets, leaves
            // the text without spans.
            while(text.contains("[")&& text.indexOf("]", text.indexOf("[")) > 0){
                int indexOfLeft = text.indexOf("[");
                int indexOfRight = text.indexOf("]", indexOfLeft);
                // The tag runs from the first "[" through the first "]" after it. For "a[x]b", the
                // tag is "[x]" and rest is "b".
                String faceTag = text.substring(indexOfLeft, indexOfRight+1);
                String rest = text.substring(indexOfRight+1,text.length());
                String faceName = "face";
                String[] item = {"[可爱]","[龇牙]","[我最美]","[饥饿]","[色]","[小纠结]","[微笑]","[卖萌]","[疑问]","[奋斗]","[偷笑]",
                        "[害羞]","[亲亲]","[托腮]","[坏笑]","[憨笑]","[泪奔]","[得意]","[抠鼻]","[爱哭]","[点赞]","[强]","[抱拳]","[握手]","[太阳]","[爱心]","[玫瑰]"};
                for (int i = 0; i< item.length;i++) {
                    if(item[i].equals(faceTag)){
                        faceName = faceName+i;
                    }
                }
                if (faceName.equals("face")) {
                    // not a face tag: its text stays, and the rest after it is handled
                    dealExpressions(context, rest, spannableString, start + indexOfRight + 1);
                    break;
                }
                field = R.drawable.class.getDeclaredField(faceName);
                resId = Integer.parseInt(field.get(null).toString());
                if (resId != 0) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                    bitmap = Bitmap.createScaledBitmap(bitmap,150,150,true);
                    ImageSpan imageSpan = new ImageSpan(bitmap, ImageSpan.ALIGN_BOTTOM);
                    // Offsets in text are relative to the substring, so start is added; for
                    // "ab[色]cd" with start 0 the span is 2 to 5 and "cd" is then handled with
                    // start 5.
                    int end = start + indexOfLeft + faceTag.length();
                    spannableString.setSpan(imageSpan, start + indexOfLeft, end,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    if (indexOfRight < text.length()) {
                        dealExpressions(context,rest, spannableString,end);
                    }
                    break;
                }
            }
        }
    }

    public static SpannableString getExpressionString(Context context, String str) {
        SpannableString spannableString = new SpannableString(str);
        // The reluctant .{1,3}? allows one to three characters between the brackets, so "[我最美]"
        // matches but a longer bracket group does not.
        Pattern facePattern = Pattern.compile("\\[.{1,3}?\\]", Pattern.CASE_INSENSITIVE); //正表达式匹配
        try {
            dealExpression(context, spannableString, facePattern, 0);
        } catch (Exception e) {
            // A failure is only printed, and the spannable is returned with whatever spans were
            // set before it.
            e.printStackTrace();
        }
        return spannableString;
    }
}
