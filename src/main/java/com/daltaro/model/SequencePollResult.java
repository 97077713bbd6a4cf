/*
 * Carries one poll answer id and its vote total, with the JSON field total_count mapped onto
 * count.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SequencePollResult extends Entity
{
    private static final long serialVersionUID = -888802548452932559L;

    @JsonProperty("answer_id")
    private String answerId;

    /**
     * The JSON name differs from the field name, so the payload's total_count lands here.
     */
    @JsonProperty("total_count")
    private int count;

    /**
     * The no-argument constructor lets Jackson create an empty instance before it fills the
     * annotated fields.
     */
    public SequencePollResult()
    {
    }

    public SequencePollResult(final String answerId, final int count)
    {
        this.answerId = answerId;
        this.count = count;
    }

    public String getAnswerId()
    {
        return answerId;
    }

    public int getCount()
    {
        return count;
    }

    public void setAnswerId(String answerId)
    {
        this.answerId = answerId;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    @Override
    public String toString()
    {
        return "SequencePollResult{" +
               "answerId='" + answerId + '\'' +
               ", count='" + count + '\'' +
               '}';
    }
}
