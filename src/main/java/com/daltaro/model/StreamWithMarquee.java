/*
 * Carries one paged reply as a marquee list and a content list of Sequence items; Stream.onSuccess
 * reads both, keeping the marquee only for page 1 and merging content across pages.
 */
package com.daltaro.model;

import java.util.List;

public class StreamWithMarquee extends Entity {
    private static final long serialVersionUID = -4276352431083806797L;
    private List<Sequence> marquee;
    private List<Sequence> content;

    public List<Sequence> getContent() {
        return content;
    }

    public List<Sequence> getMarquee() {
        return marquee;
    }

    public void setContent(List<Sequence> content) {
        this.content = content;
    }

    public void setMarquee(List<Sequence> marquee) {
        this.marquee = marquee;
    }

    @Override
    public String toString() {
        return "StreamWithMarquee{" +
                "marquee=" + marquee +
                ", content=" + content +
                '}';
    }
}
