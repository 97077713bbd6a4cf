package com.daltaro.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only marker for mediaSource values; it has no effect at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface MediaUpload$MediaUploadSource {}
