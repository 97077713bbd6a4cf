package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * VoteTypeCount is a generic model object used to populate screens with a vote type id and the number of votes received.
 */
public class VoteTypeCount extends Entity
{
    private static final long serialVersionUID = 4213989351091007945L;
    /**
     * Jackson sets count only through setCount, which turns a JSON null into 0.
     */
    @JsonIgnore
    private long count;
    private String id;

    /**
     * Adds one vote to the local count. The count is a long, so overflow is not a concern in
     * practice.
     */
    public void addCount()
    {
        ++this.count;
    }

    public long getCount()
    {
        return count;
    }

    public String getId()
    {
        return id;
    }

    @JsonProperty( "count" )
    public void setCount( Long count )
    {
        this.count = count == null ? 0 : count;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    @Override
    public String toString()
    {
        return "VoteTypeCount{" +
            "id=" + id +
            ", count=" + count +
            '}';
    }
}
