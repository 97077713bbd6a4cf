package com.daltaro.net;

import com.daltaro.VictoriousHelper;
import com.daltaro.model.User;
import com.daltaro.model.UserLogin;
import com.evlalio.net.RequestMethod;
import com.evlalio.util.Utils;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * One multipart POST that either creates an account or updates one. The isUpdate flag picks the
 * URI and the field set.
 */
class AccountCreateRequest extends MultipartPost<UserLogin> {

    private static final String CREATE_URI = "/api/account/create";
    private static final String UPDATE_URI = "/api/account/update";
    private static final String UPLOAD_FIELD = "profile_image";

    private User mUser;
    private String mUri;

    /**
     * Sets up processing of user account creation or update.
     *
     * @param user The user
     * @param isUpdate A flag indicating whether the request is for creation (false) or update
     *                 (true)
     */
    public AccountCreateRequest( final User user, final boolean isUpdate )
    {
        super( UserLogin.class );
        mUser = user;
        // mUri must be set before the params are built, because convertUserToUpdateParams picks
        // create or update by its value.
        mUri = isUpdate ? UPDATE_URI : CREATE_URI;
        setRequestUri( mUri );
        setRequestMethod( RequestMethod.POST );

        MultipartSerializer multipartSerializer = new MultipartSerializer();
        multipartSerializer.setPostData( convertUserToUpdateParams() );
        setMultipartSerializer( multipartSerializer );

        String profileImageUri = mUser.getProfileImage();
        // The image is uploaded only for an existing local file URI. A remote URL or a missing
        // file sends no image field.
        if (   !Utils.isEmpty( profileImageUri ) && VictoriousHelper.isFileUri( profileImageUri ) )
        {
            File profileImageFile = new File( URI.create( profileImageUri ) );
            if ( profileImageFile.exists() )
            {
                Map<String, String> fileNameToPathMapping = new HashMap<String, String>();
                fileNameToPathMapping.put( UPLOAD_FIELD, profileImageFile.getAbsolutePath() );
                multipartSerializer.setUploadFiles( fileNameToPathMapping );
            }
        }
    }

    @Override
    protected String prepareUrlString()
    {
        return mEndpoint + mUri;
    }

    @Override
    protected UserLogin processData(String data)
    {
        // The server reply holds no password, so the one in use after this request is put back
        // into the login.
        UserLogin userLogin = super.processData( data ); // initialize returned user's information with authentication information provided by API
        String updatedPassword = mUser.getPassword(); // if updating an account, use current password, which may be unchanged if not attempting to change password
        if ( !Utils.isEmpty( mUser.getNewPassword() ) ) // if a new password has been provided, use it instead
        {
            updatedPassword = mUser.getNewPassword();
        }

        userLogin.setPassword( updatedPassword );
        return userLogin;
    }

    /**
     * Create sends every field, null ones too. Update sends only the fields that are set.
     */
    private Map<String, String> buildCreateAccountPostParams()
    {
        Map<String, String> createAccountParams = new HashMap<String, String>();

        createAccountParams.put( "email", mUser.getEmail() );
        createAccountParams.put( "name", mUser.getName() );
        createAccountParams.put( "profile_location", mUser.getProfileLocation() );
        createAccountParams.put( "profile_tagline", mUser.getProfileTagline() );
        createAccountParams.put( "password", mUser.getPassword() );

        return createAccountParams;
    }

    private Map<String, String> buildUpdateAccountPostParams()
    {
        Map<String, String> updateAccountParams = new HashMap<String, String>();

        if ( mUser.getEmail() != null )
        {
            updateAccountParams.put( "email", mUser.getEmail() );
        }
        if ( mUser.getName() != null )
        {
            updateAccountParams.put( "name", mUser.getName() );
        }
        if ( mUser.getProfileLocation() != null )
        {
            updateAccountParams.put( "profile_location", mUser.getProfileLocation() );
        }
        if ( mUser.getProfileTagline() != null )
        {
            updateAccountParams.put( "profile_tagline", mUser.getProfileTagline() );
        }

        String currentPassword = mUser.getPassword();
        // Passwords are sent only when not empty, so an update without them leaves the password as
        // it is.
        if ( !Utils.isEmpty( currentPassword ) )
        {
            updateAccountParams.put( "current_password", currentPassword );
        }

        String newPassword = mUser.getNewPassword();
        if ( !Utils.isEmpty( newPassword ) )
        {
            updateAccountParams.put( "new_password", newPassword );
        }

        return updateAccountParams;
    }

    /**
     * Convert a User object into a Map of String Key/Value pairs for API consumption.
     *
     * @return The User converted into a Map of k/v pairs.
     */
    public Map<String, String> convertUserToUpdateParams()
    {
        Map<String, String> updateParams;

        // This compares references. It works because mUri is always one of the two constants.
        if ( mUri == UPDATE_URI )
        {
            updateParams = buildUpdateAccountPostParams();
        }
        else
        {
            updateParams = buildCreateAccountPostParams();
        }

        return updateParams;
    }
}
