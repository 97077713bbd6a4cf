/*
 * Records which answer a user picked in a poll by pairing a sequence id with an answer id. Jackson
 * binds them from "sequence_id" and "answer_id", and the two-argument constructor builds one
 * directly.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserPollResult extends Entity
{
    private static final long serialVersionUID = 4638624018478253320L;
    @JsonProperty("sequence_id")
    private String sequenceId;
    @JsonProperty("answer_id")
    private String answerId;

    /**
     * Both ids stay null until they are set; Jackson can use this no-argument constructor when
     * binding.
     */
    public UserPollResult()
    {
    }

    public UserPollResult(final String sequenceId, final String answerId)
    {
        this.sequenceId = sequenceId;
        this.answerId = answerId;
    }

    public String getAnswerId()
    {
        return answerId;
    }

    public String getSequenceId()
    {
        return sequenceId;
    }

    public void setAnswerId(final String answerId)
    {
        this.answerId = answerId;
    }

    public void setSequenceId(final String sequenceId)
    {
        this.sequenceId = sequenceId;
    }

    @Override
    public String toString()
    {
        return "UserPollResult{" +
            "sequenceId='" + sequenceId + '\'' +
            ", answerId='" + answerId + '\'' +
            '}';
    }
}
