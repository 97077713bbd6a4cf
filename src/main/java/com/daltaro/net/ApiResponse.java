/*
 * Mirrors the backend's JSON envelope: status fields, host and version info, a raw payload tree,
 * and optional stream and user ids. Jackson fills the snake_case keys through the annotations,
 * while data is ignored by Jackson and is set only through setData. ApiRequest.processData reads
 * error, streamId and data from it and treats any non-zero error as a failure.
 */
package com.daltaro.net;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * This response is nearly identical to the actual JSON response packet
 * but the structure is easier to deal with in code.
 *
 * @param <T> the object type for the parsed endpoint payload.
 */
public class ApiResponse<T> implements Serializable
{
    @JsonProperty( "api_version" )
    private String apiVersion;

    @JsonProperty( "app_id" )
    private String appId;

    /**
     * Excluded from JSON binding; holds the typed payload and changes only through setData.
     */
    @JsonIgnore
    private T data;

    /**
     * Zero means success; for any other value, ApiRequest throws a ServiceException carrying this
     * code and the message.
     */
    private int error;

    private String host;

    private String message;

    /**
     * The raw JSON tree from the payload key, kept untyped.
     */
    private JsonNode payload;

    /**
     * When present, ApiRequest copies it into the Sequence objects found in data.
     */
    @JsonProperty( "stream_id" )
    private String streamId;

    @JsonProperty( "user_id" )
    private String userId;

    public String getApiVersion()
    {
        return apiVersion;
    }

    public String getAppId()
    {
        return appId;
    }

    public T getData()
    {
        return data;
    }

    public int getError()
    {
        return error;
    }

    public String getHost()
    {
        return host;
    }

    public String getMessage()
    {
        return message;
    }

    public JsonNode getPayload()
    {
        return payload;
    }

    public String getStreamId()
    {
        return streamId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setApiVersion( String apiVersion )
    {
        this.apiVersion = apiVersion;
    }

    public void setAppId( String appId )
    {
        this.appId = appId;
    }

    public void setData( T data )
    {
        this.data = data;
    }

    public void setError( int error )
    {
        this.error = error;
    }

    public void setHost( String host )
    {
        this.host = host;
    }

    public void setMessage( String message )
    {
        this.message = message;
    }

    public void setPayload( JsonNode payload )
    {
        this.payload = payload;
    }

    public void setStreamId( String streamId )
    {
        this.streamId = streamId;
    }

    public void setUserId( String userId )
    {
        this.userId = userId;
    }

    @Override
    public String toString()
    {
        // Includes the whole payload tree and data, so the output can be large.
        return "ApiResponse{" +
            "error=" + error +
            ", message='" + message + '\'' +
            ", apiVersion='" + apiVersion + '\'' +
            ", host='" + host + '\'' +
            ", appId='" + appId + '\'' +
            ", userId='" + userId + '\'' +
            ", payload=" + payload +
            ", data=" + data +
            ", streamId=" + streamId +
            '}';
    }
}
