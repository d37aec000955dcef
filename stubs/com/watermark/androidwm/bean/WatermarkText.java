// Stand-in for AndroidWM's WatermarkText (not served): the camera screens only name the type.
package com.watermark.androidwm.bean;

/**
 * Empty in this stub, unlike AndroidWM's class, which holds the watermark's text and style.
 */
public class WatermarkText {
}
