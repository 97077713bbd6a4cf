package com.daltaro.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * {@link Menu$MenuItem} identifier.
 */
@Retention (RetentionPolicy.SOURCE)
public @interface Menu$MenuItem$Identifier {}
