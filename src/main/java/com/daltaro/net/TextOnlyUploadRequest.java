/*
 * Creates a text post as a multipart POST built from a TextOnlyUpload. The constructor attaches a
 * MultipartSerializer and adds the background image as a file upload when one is set. It then
 * fills the form fields from the upload's non-empty values. The reply is parsed as a map, and its
 * sequence_id is returned as text.
 */
package com.daltaro.net;

import com.daltaro.model.TextOnlyUpload;
import com.evlalio.net.RequestMethod;
import com.evlalio.util.Utils;

import java.util.HashMap;
import java.util.Map;

class TextOnlyUploadRequest extends MultipartPost<String>
{
   private static final String URI = "/api/text/create";
   private static final String UPLOAD_FIELD = "background_image";

   public TextOnlyUploadRequest(TextOnlyUpload textOnlyUpload)
   {
      super(Map.class);

      setRequestUri(URI);
      setRequestMethod(RequestMethod.POST);

      mTextOnlyUpload = textOnlyUpload;

      MultipartSerializer serializer = new MultipartSerializer();
      setMultipartSerializer(serializer);

      if (!Utils.isEmpty(mTextOnlyUpload.getBackgroundImage()))
      {
         Map<String, String> uploadFiles = new HashMap<String, String>();
         uploadFiles.put(UPLOAD_FIELD, mTextOnlyUpload.getBackgroundImage());
         serializer.setUploadFiles(uploadFiles);
      }

      // getPostData reads mTextOnlyUpload, so it has to run after that field is assigned above.
      serializer.setPostData(getPostData());
   }

   private TextOnlyUpload mTextOnlyUpload;

   private Map<String, String> getPostData()
   {
      Map<String, String> postData = new HashMap<String, String>();

      // Empty values are left out entirely, so an upload with only content sends just the content
      // field.
      if (!Utils.isEmpty(mTextOnlyUpload.getName()))
         postData.put("name", mTextOnlyUpload.getName());
      if (!Utils.isEmpty(mTextOnlyUpload.getDescription()))
         postData.put("description", mTextOnlyUpload.getDescription());
      if (!Utils.isEmpty(mTextOnlyUpload.getContent()))
         postData.put("content", mTextOnlyUpload.getContent());
      if (!Utils.isEmpty(mTextOnlyUpload.getBackgroundColor()))
         postData.put("background_color", mTextOnlyUpload.getBackgroundColor());

      return postData;
   }

   @Override
   protected String prepareUrlString()
   {
      return mEndpoint + URI;
   }

   @Override
   protected String processData(String jResultStr)
   {
      Map<String, String> json = (Map<String, String>) (Object) super.processData(jResultStr);
      // String concatenation turns a missing sequence_id into the text "null".
      return "" + json.get("sequence_id");
   }
}
