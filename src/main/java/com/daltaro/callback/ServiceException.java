/*
 * RemoteException subtype that also keeps an ErrorCode, taken from the explicit error code or from
 * the wrapped exception's response code; unknown codes become DEFAULT.
 */
package com.daltaro.callback;

import com.evlalio.net.RemoteException;

public class ServiceException extends RemoteException
{
	private ErrorCode	error;

	public ServiceException(int pErrCode, String pTextMessage, int pCode)
	{
		super(pTextMessage, pCode);

		error = ErrorCode.fromCode(pErrCode);
	}

	public ServiceException(RemoteException pOther)
	{
		super(pOther);

		error = ErrorCode.fromCode(pOther.getResponseCode());
	}

	public ErrorCode getError()
	{
		return error;
	}
}
