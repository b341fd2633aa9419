/*
 * Holds image URLs in one public list, null until assigned.
 */
package com.jalnorio.wtylivekit.liveplayer.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 进度条缩略图
 */
public class TCPlayImageSpriteInfo implements Serializable {

    public List<String> imageUrls;
}
