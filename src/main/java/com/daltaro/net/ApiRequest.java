/*
 * Base class for backend API calls. At construction it picks the app id for the configured backend
 * and builds the User-Agent and the endpoint root. It then signs each connection and stamps it
 * with headers, and unwraps the JSON envelope into the payload. A subclass sets its path with
 * setRequestUri in its constructor, because that path feeds both the default URL and the
 * Authorization hash. processConnection adds the headers. processData turns a non-zero error into
 * a ServiceException and tags returned sequences with the stream id.
 */
package com.daltaro.net;

import android.annotation.SuppressLint;
import android.os.Build;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.Config;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Model;
import com.daltaro.model.Sequence;
import com.daltaro.model.StreamWithMarquee;
import com.daltaro.model.UserLogin;
import com.daltaro.parsers.Parsers;
import com.evlalio.android.Resource;
import com.evlalio.net.StringRequest;
import com.evlalio.util.DataParser;
import com.evlalio.util.ParserFactory;
import com.evlalio.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

@SuppressLint( "SimpleDateFormat" )
public abstract class ApiRequest<T> extends StringRequest<T> implements ParserFactory
{
    private static final String AUTH = "Authorization";
    private static final String LANGUAGE = "Accept-Language";
    private static final String UA_APP_ID_TOKEN = "aid";
    private static final String UA_DEVICE_ID_TOKEN = "uuid";
    private static final String UA_BUILD_TOKEN = "build";
    private static final String UA = "User-Agent";

    private static final String DATE = "Date";
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is only used inside a block
     * synchronized on it.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat( "EEE, d MMM yyyy HH:mm:ss Z", Locale.US );
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String ACCEPT = "Accept";
    private static final String APP_VERSION = "X-Client-App-Version";
    private static final String PLATFORM = "X-Client-Platform";
    private static final String OS_VERSION = "X-Client-OS-Version";
    private static final String SESSION_ID = "X-Client-Session-ID";

    private final String mUserAgent;
    /** The session the request is made in, so a stop ping keeps the session it closes. */
    private final String mSessionId = Model.getSessionId().toString();
    private final Model mModel = Model.getInstance();
    private final AppToolkit mToolkit = AppToolkit.getInstance();
    protected final String TAG = "Victorious:" + getClass().getSimpleName();

    protected final String mEndpoint;

    private String mRequestUri;

    /**
     * Registers this request as the ParserFactory for clazz, so parsing goes through getDataParser
     * and Parsers.
     */
    protected ApiRequest( Class clazz )
    {
        this();
        setParser( this, clazz );
    }

    protected ApiRequest()
    {
        /** get the current session's preferences */
        final UserPreferences preferences = mToolkit.getPreferences();
        final BackendEndpoint backendEndpoint = preferences.getBackend();
        final String applicationId;
        // DEV, QA and STAGING each use their own app id. PROD and any other value fall back to the
        // production id, and unknown values are logged first.
        switch ( backendEndpoint )
        {
            case DEV:
                applicationId = Resource.getString( R.string.dev_app_id );
                break;
            case QA:
                applicationId = Resource.getString( R.string.qa_app_id );
                break;
            case STAGING:
                applicationId = Resource.getString( R.string.staging_app_id );
                break;
            default:
                if ( backendEndpoint != BackendEndpoint.PROD )
                {
                    DebugLog.error( TAG, "Unknown backend endpoint value." );
                }
                applicationId = Resource.getString( R.string.prod_app_id );
                break;
        }
        /** construct the user agent as follows: "<agent> aid:<app id> uuid:<device id> build:<build number>" */
        mUserAgent = String.format( "%s %s:%s %s:%s %s:%d", VictoriousHelper.getUserAgent(), UA_APP_ID_TOKEN,
            applicationId, UA_DEVICE_ID_TOKEN, preferences.getUuid(), UA_BUILD_TOKEN, Config.buildNumber );

        /** Construct the root of the URI */
        mEndpoint = backendEndpoint.getEndpoint();

    }

    protected void setRequestUri( final String uri )
    {
        mRequestUri = uri;
    }

    @Override
    public final <U, V> DataParser<U, V> getDataParser( Class<?> clazz )
    {
        // Parsers picks the parser for each class; the method is final, so subclasses cannot swap
        // it.
        return Parsers.getDataParser( clazz );
    }

    String getRequestUri()
    {
        return mRequestUri;
    }

    String getUserAgent()
    {
        return mUserAgent;
    }

    @Override
    protected final URL prepareURL() throws MalformedURLException
    {
        final String urlAsString = prepareUrlString();
        // An empty URL string falls back to the url field inherited from StringRequest instead of
        // failing in new URL.
        final URL url = ( Utils.isEmpty( urlAsString ) ? this.url : new URL( urlAsString ) );

        DebugLog.debug( TAG, "Request-URL\t\t--> " + url );
        return url;
    }

    /**
     * Endpoint root plus the path from setRequestUri; if no path was set, string concatenation
     * appends the text null.
     */
    protected String prepareUrlString()
    {
        return mEndpoint + getRequestUri();
    }

    @Override
    public void processConnection( final HttpURLConnection connection )
    {
        /** establish the request date-time */
        final String dateTime;
        synchronized ( DATE_FORMAT )
        {
            dateTime = DATE_FORMAT.format( new Date() );
        }

        /** configure the HTTP REQUEST (header) properties */
        setAuthToken( dateTime, connection );
        // The Date header carries the same dateTime string that was hashed into Authorization, so
        // both must come from the single format call above.
        setRequestProperty( connection, DATE, dateTime );
        setRequestProperty( connection, UA, mUserAgent);
        setRequestProperty( connection, CONTENT_TYPE, "application/x-www-form-urlencoded" );
        setRequestProperty( connection, ACCEPT, "application/json" );
        // Sends the default locale's toString form, such as en_US, rather than a language tag.
        setRequestProperty( connection, LANGUAGE, Locale.getDefault().toString() );

        setRequestProperty( connection, APP_VERSION, mToolkit.getAppVersion() );
        setRequestProperty( connection, PLATFORM, "Android" );
        setRequestProperty( connection, OS_VERSION, Build.VERSION.RELEASE );
        setRequestProperty( connection, SESSION_ID, mSessionId );
    }

    private static void setRequestProperty( HttpURLConnection connection, String key, String value )
    {
        connection.setRequestProperty( key, value );
    }

    private void setAuthToken( String dateTime, HttpURLConnection connection )
    {
        // Anonymous defaults: namespace "0" and no token, unless the logged-in user has both an id
        // and a token.
        String namespace = "0";
        String token = "";
        UserLogin user = mModel.getUser();
        if ( user != null )
        {
            if ( user.getId() != null )
            {
                if ( user.getToken() != null )
                {
                    namespace = user.getId();
                    token = user.getToken();
                }
            }
        }

        try
        {
            // the auth hash covers date, request URI, user agent, user token and HTTP method
            StringBuilder auth = new StringBuilder( 0x100 );
            // The order of concatenation is part of the signature: date, path, user agent, token,
            // then the inherited method value. Changing the order changes the hex digest.
            auth.append( dateTime )
                .append( mRequestUri )
                .append( mUserAgent )
                .append( token ).append( method );
            // The SHA-1 hex of that string becomes the signature part of the header value, in the
            // form "BASIC <namespace>:<hex>".
            String s = VictoriousHelper.sha1Hex( auth.toString() );
            // Reuses the builder for the header value once the digest has been taken.
            auth.setLength( 0 );
            auth.append( "BASIC " ).append( namespace ).append( ':' ).append( s );

            setRequestProperty( connection, AUTH, auth.toString() );
        }
        catch ( NoSuchAlgorithmException | UnsupportedEncodingException e )
        {
            // On a digest failure no Authorization header is set, and processConnection carries on
            // setting the other headers.
            DebugLog.error( "Victorious", "SHA1 error when setting auth token", e );
        }
    }

    @Override
    @SneakyThrows
    protected T processData( String data )
    {
        /** convert the data to a response object */
        final ApiResponse<T> response = ( ApiResponse<T> ) super.processData( data );

        /** check to see if the API returned an error */
        if ( response.getError() != 0 )
        {
            // Any non-zero code aborts processing here, so callers receive no data from a failed
            // response.
            throw new ServiceException( response.getError(), response.getMessage(), response.getError() );
        }

        /** inject the stream id into each sequence object in the response */
        if ( response.getStreamId() != null )
        {
            try
            {
                // The unchecked cast succeeds for any List. A non-List payload, or a list whose
                // elements are not Sequence, raises ClassCastException either here or in the loop,
                // and it is only logged.
                List<Sequence> sequences = ( List<Sequence> ) response.getData();
                for ( Sequence seq : sequences )
                {
                    seq.setStreamId( response.getStreamId() );
                }
            }
            catch ( ClassCastException e )
            {
                DebugLog.error( TAG, "The data is not instance of List<Sequence>" );
            }

            // A StreamWithMarquee payload gets the stream id on each sequence in its content list;
            // an empty content list is skipped.
            if( response.getData() instanceof StreamWithMarquee )
            {
                final StreamWithMarquee streamWithMarquee = ( StreamWithMarquee ) response.getData();
                List<Sequence> sequences = streamWithMarquee.getContent();
                if( !Utils.isEmpty( sequences ) )
                {
                    for ( int i = 0; i < sequences.size(); i++ )
                    {
                        sequences.get( i ).setStreamId( response.getStreamId() );
                    }
                }
            }
        }

        // Returns only the unwrapped payload; envelope fields such as message and host are
        // dropped.
        return response.getData();
    }
}
