package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.appcompatability.webservice.support.ErrorResponse;
import com.fendaria.cgm.logging.AppLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Extends Throwable directly, so it is a checked type that callers must declare or catch.
 */
public class WebserviceError extends Throwable
{
	private ErrorType m_type;

	public WebserviceError(ErrorType errorType)
	{
		m_type = errorType;
	}

	public static WebserviceError fromRetrofitError(RetrofitError retrofitError)
	{
		// NETWORK maps to ServerUnreachable, and CONVERSION or UNEXPECTED map to UnknownException.
		// Every remaining kind is parsed as an HTTP error response.
		if (retrofitError.getKind() == RetrofitError.Kind.NETWORK)
		{
			return new WebserviceError(ErrorType.ServerUnreachable);
		} 
		else if (retrofitError.getKind() == RetrofitError.Kind.CONVERSION || retrofitError.getKind() == RetrofitError.Kind.UNEXPECTED)
		{
			return new WebserviceError(ErrorType.UnknownException);
		} 
		else
		{
			// Retrofit.Kind.HTTP
			return parseHTTPError(retrofitError);
		}
	}

	private static ErrorType getType(ErrorResponse er)
	{
		ErrorType result;

		try
		{
			// valueOf needs the exact, case-sensitive enum constant name. Any unmatched or missing
			// code becomes UnknownException.
			result = ErrorType.valueOf(er.Code);
		}
		catch (IllegalArgumentException | NullPointerException ex)
		{
			result = ErrorType.UnknownException;
		}

		return result;
	}

	/**
	 * True if the string contains a JSON object
	 * (even if unanticipated in format).
	 */
	private static boolean isJSON(String input)
	{
		boolean result = false;

		try
		{
			Gson gson = new Gson();
			// An empty body parses as null, and a bare word as a string: neither is an error object.
			result = gson.fromJson(input, Object.class) instanceof Map;
		}
		catch (JsonSyntaxException jsonSyntaxException)
		{
			// not JSON.
		}

		return result;
	}

	/**
	 * Extract the response body string from the provided error object.
	 */
	private static String jsonStringFromRetrofitError(RetrofitError fromError)
	{
		try
		{
			// Reads exactly the length the body reports, truncated to int. A shorter stream makes
			// readFully throw EOFException, which is rethrown unchecked. The bytes are decoded
			// with the platform default charset.
			byte[] dataBytes = new byte[(int)fromError.getResponse().getBody().length()];
			new DataInputStream(fromError.getResponse().getBody().in()).readFully(dataBytes);

			return new String(dataBytes);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static WebserviceError parseHTTPError(RetrofitError fromError)
	{
		String json = jsonStringFromRetrofitError(fromError);
		WebserviceError result;

		// A JSON body takes precedence over the status code. A 503 carrying JSON is typed by its
		// Code field, and only a non-JSON 503 becomes ServiceUnavailable.
		if (isJSON(json))
		{
			result = parseJSONError(json);
		}
		else
		{
			int unrecognizedStatusCode = fromError.getResponse().getStatus();

			if (unrecognizedStatusCode == 503)
			{
				result = new WebserviceError(ErrorType.ServiceUnavailable);
			}
			else
			{
				// Bad status code returned from server.
				AppLog.e(WebserviceError.class.getSimpleName(), "Unrecognized HTTP status code: " + unrecognizedStatusCode
					+ " " + fromError.getResponse().getReason() + ".");

				result = new WebserviceError(ErrorType.UnknownException);
			}
		}
		
		return result;
	}

	private static WebserviceError parseJSONError(String errorMessageJSONString)
	{
		Gson gson = new Gson();
		ErrorResponse errorResponse = gson.fromJson(errorMessageJSONString, ErrorResponse.class);
		AppLog.w(WebserviceError.class.getSimpleName(), errorResponse.Code + ": " + errorResponse.Message);
		ErrorType type = getType(errorResponse);
		return new WebserviceError(type);
	}

	public ErrorType getType()
	{
		return m_type;
	}
}
