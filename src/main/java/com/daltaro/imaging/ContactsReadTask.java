/*
 * doInBackground queries the contacts e-mail provider for the address column only. It keeps each
 * non-null address once, in first-seen order, and stores any exception in a field. onPostExecute,
 * on the main thread, reads that field to choose between onFailure and onSuccess.
 */
package com.daltaro.imaging;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.evlalio.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the e-mail addresses of the device contacts off the main thread and hands them to the
 * callback; a failed read (no permission, no provider) goes to onFailure.
 */
public class ContactsReadTask extends AsyncTask<Void, Void, List<String>>
{
	private final Activity activity;
	private final AsyncCallback<List<String>> callback;
	private Exception error;

	public ContactsReadTask(Activity activity, AsyncCallback<List<String>> callback)
	{
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected List<String> doInBackground(Void... params)
	{
		List<String> emails = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Email.ADDRESS }, null, null, null);
			// A null cursor ends the loop at once and counts as success with an empty list.
			while (cursor != null && cursor.moveToNext())
			{
				String email = cursor.getString(0);
				if (email != null && !emails.contains(email))
				{
					emails.add(email);
				}
			}
		}
		catch (Exception e)
		{
			// Addresses read before the exception are still returned, but onPostExecute drops them
			// by calling onFailure.
			error = e;
		}
		finally
		{
			if (cursor != null)
			{
				// Closed in finally, whether the read succeeded or threw.
				cursor.close();
			}
		}
		return emails;
	}

	@Override
	protected void onPostExecute(List<String> emails)
	{
		if (error != null)
		{
			callback.onFailure(error);
		}
		else
		{
			callback.onSuccess(emails);
		}
	}
}
