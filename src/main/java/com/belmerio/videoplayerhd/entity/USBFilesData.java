/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.belmerio.videoplayerhd.entity;

public class USBFilesData {
}
