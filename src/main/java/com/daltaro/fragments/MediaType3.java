package com.daltaro.fragments;

public enum MediaType3 {IMAGE, VIDEO}
