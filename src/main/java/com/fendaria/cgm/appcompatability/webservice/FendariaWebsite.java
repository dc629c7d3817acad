/*
 * Combines three unrelated pieces. Most of it is a data holder whose public fields are filled by
 * several constructors, each setting its own subset and leaving the rest at their defaults. The
 * String constructor instead builds a Retrofit proxy, and the read and accept methods call through
 * it, converting each RetrofitError with toException so network and availability failures surface
 * as their own exception types. getMeterEntryType is a static lookup from a calibration response
 * code byte to a MeterEntryType.
 */
package com.fendaria.cgm.appcompatability.webservice;

import com.fendaria.cgm.appcompatability.exceptions.ServerUnreachableException;
import com.fendaria.cgm.appcompatability.exceptions.ServiceUnavailableException;
import com.fendaria.cgm.appcompatability.exceptions.AppCompatabilityException;
import com.fendaria.cgm.model.enums.MeterEntryType;
import com.fendaria.cgm.share.ShareService;
import com.fendaria.cgm.tx.backfill.CalibrationResponse;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class FendariaWebsite {

    /**
     * Name of the thread.
     */
    @SuppressWarnings("unused")
    public String name;

    /**
     * Importance of this thread in relation to other threads.
     */
    public static final int IMPORTANCE_CRASHED_THREAD = 4;
    /**
     * Set only by the two constructors that take stack frames.
     */
    @SuppressWarnings("unused")
    public int importance;

    /**
     * Stack frames of this thread.
     */
    @SuppressWarnings("unused")
    public com.crash.report.StackFrame[] frames;

    /**
     * Time at which the error occurred.
     */
    @SuppressWarnings("unused")
    public long timestamp;

    /**
     * Representation of the error that occurred.
     */
    @SuppressWarnings("unused")
    public com.crashlytics.android.c.a.a.b_2 signal;

    /**
     * Thread traces when the error occurred.
     */
    @SuppressWarnings("unused")
    public FendariaWebsite[] threads;

    /**
     * Currently loaded binary images.
     */
    @SuppressWarnings("unused")
    public FendariaWebsite[] binaryImages;

    /**
     * Custom attributes.
     */
    @SuppressWarnings("unused")
    public com.crashlytics.android.c.a.a.a_2[] customAttributes;

    /**
     * Information about the device.
     */
    @SuppressWarnings("unused")
    public FendariaWebsite deviceData;

    /**
     * Information about the device.
     */
    @SuppressWarnings("unused")
    public int orientation;
    /**
     * This field and the following six device fields are set only by the eight-argument
     * constructor.
     */
    @SuppressWarnings("unused")
    public long totalPhysicalMemory;
    @SuppressWarnings("unused")
    public long totalInternalStorage;
    @SuppressWarnings("unused")
    public long availablePhysicalMemory;
    @SuppressWarnings("unused")
    public long availableInternalStorage;
    @SuppressWarnings("unused")
    public int batteryCapacity;
    @SuppressWarnings("unused")
    public int batteryVelocity;
    @SuppressWarnings("unused")
    public boolean proximity;

    /**
     * Information about a loaded binary image.
     */
    @SuppressWarnings("unused")
    public long baseAddress;
    /**
     * This field, path and id are set only by the four-argument constructor, together with
     * baseAddress.
     */
    @SuppressWarnings("unused")
    public long size;
    @SuppressWarnings("unused")
    public String path;
    @SuppressWarnings("unused")
    public String id;

    /**
     * Leaves every field at its default, including m_api, so the web methods throw
     * NullPointerException on an instance made this way.
     */
    public FendariaWebsite() {}

    /**
     * Fills only the device fields; the thread, report and image fields stay null or zero.
     */
    public FendariaWebsite(int orientation, long totalPhysicalMemory, long totalInternalStorage, long availablePhysicalMemory, long availableInternalStorage, int batteryCapacity, int batteryVelocity, boolean proximity) {
        this.orientation = orientation;
        this.totalPhysicalMemory = totalPhysicalMemory;
        this.totalInternalStorage = totalInternalStorage;
        this.availablePhysicalMemory = availablePhysicalMemory;
        this.availableInternalStorage = availableInternalStorage;
        this.batteryCapacity = batteryCapacity;
        this.batteryVelocity = batteryVelocity;
        this.proximity = proximity;
    }

    /**
     * Stores the given arrays and deviceData by reference, so later changes to those arrays show
     * through this object.
     */
    public FendariaWebsite(long timestamp, com.crashlytics.android.c.a.a.b_2 signal, FendariaWebsite[] threads, FendariaWebsite[] binaryImages, com.crashlytics.android.c.a.a.a_2[] customAttributes, FendariaWebsite deviceData) {
        this.timestamp = timestamp;
        this.signal = signal;
        this.threads = threads;
        this.binaryImages = binaryImages;
        this.customAttributes = customAttributes;
        this.deviceData = deviceData;
    }

    /**
     * Fills only the image fields; nothing else is touched.
     */
    public FendariaWebsite(long baseAddress, long size, String path, String id) {

        this.baseAddress = baseAddress;
        this.size = size;
        this.path = path;
        this.id = id;
    }

    public FendariaWebsite(int importance, com.crash.report.StackFrame[] frames) {
        // Delegates with a null name, so name stays unset while importance and frames are stored.
        this(null, importance, frames);
    }

    public FendariaWebsite(String name, int importance, com.crash.report.StackFrame[] frames) {

        this.name = name;
        this.importance = importance;
        this.frames = frames;
    }

    /**
     * Non-null only on instances built with the base URL constructor.
     */
    private FendariaWebsiteApi m_api;
    public FendariaWebsite(String baseUrl) {
        // The adapter gets only an endpoint, with no log adapter or request interceptor, so
        // requests carry just what the API interface adds.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(baseUrl).build();
        m_api = restAdapter.create(FendariaWebsiteApi.class);
    }

    /**
     * ServerUnreachable and ServiceUnavailable get their own exceptions. Every other Retrofit
     * failure becomes a plain AppCompatabilityException, which is returned for the caller to throw.
     */
    private static AppCompatabilityException toException(RetrofitError error) throws ServerUnreachableException, ServiceUnavailableException {
        // For an HTTP failure this reads the response body, so the body is consumed before the
        // caller sees the exception.
        WebserviceError webserviceError = WebserviceError.fromRetrofitError(error);
        if (webserviceError.getType() == ErrorType.ServerUnreachable) {
            throw new ServerUnreachableException();
        } else if (webserviceError.getType() == ErrorType.ServiceUnavailable) {
            throw new ServiceUnavailableException();
        } else {
            // Returned rather than thrown so each caller can write throw toException(error) and
            // the compiler sees that the catch block ends there.
            return new AppCompatabilityException();
        }
    }

    /**
     * Only RetrofitError is converted; any other runtime exception from the proxy reaches the
     * caller unchanged.
     */
    public final List<ShareService.FaqItem> readFaqList() throws ServerUnreachableException, ServiceUnavailableException, AppCompatabilityException {
        try {
            return m_api.readFaqList();
        } catch (RetrofitError error) {
            throw toException(error);
        }
    }

    /**
     * The language is passed to the API as given, with no check for null or format.
     */
    public final List<ShareService.CountryItem> readCountryList(String language) throws ServerUnreachableException, ServiceUnavailableException, AppCompatabilityException {
        try {
            return m_api.readCountryList(language);
        } catch (RetrofitError error) {
            throw toException(error);
        }
    }

    public final List<ShareService.SupportedLanguage> readSupportedLanguages() throws ServerUnreachableException, ServiceUnavailableException, AppCompatabilityException {
        try {
            return m_api.readSupportedLanguages();
        } catch (RetrofitError error) {
            throw toException(error);
        }
    }

    /**
     * @return True when the account behind the access token has accepted the legal agreements.
     */
    public final boolean readLegalAgreementsAcceptanceStatus(String accessToken, String countryCode, String swNumber, String appVersion) throws ServerUnreachableException, ServiceUnavailableException, AppCompatabilityException {
        try {
            // The API result is returned as a primitive boolean, so the method answers true or
            // false or throws.
            return m_api.readLegalAgreementsAcceptanceStatus(accessToken, countryCode, swNumber, appVersion);
        } catch (RetrofitError error) {
            throw toException(error);
        }
    }

    /**
     * Records that the account behind the access token accepts the legal agreements. A null
     * argument is left out of the request.
     */
    public final void implicitlyAcceptLegalAgreements(String accessToken, String countryCode, String swNumber, String appVersion, String cultureCode) throws ServerUnreachableException, ServiceUnavailableException, AppCompatabilityException {
        try {
            // Nothing is returned; the method either completes or throws one of the declared
            // exceptions.
            m_api.implicitlyAcceptLegalAgreements(accessToken, countryCode, swNumber, appVersion, cultureCode);
        } catch (RetrofitError error) {
            throw toException(error);
        }
    }

    public final ShareService.LegalPopupStrings readLegalPopupStrings(String language) throws ServerUnreachableException, ServiceUnavailableException, AppCompatabilityException {
        try {
            // Same error handling as the list reads above.
            return m_api.readLegalPopupStrings(language);
        } catch (RetrofitError error) {
            throw toException(error);
        }
    }

    /**
     * Each known response code maps to the MeterEntryType constant of the same name with
     * SentToTransmitter in front. The case labels must be compile-time constants that fit in a
     * byte for the switch to compile.
     */
    public static MeterEntryType getMeterEntryType(byte value) {
        MeterEntryType result;

        // value is the calibration response code.
        switch (value) {
            case CalibrationResponse.CalibrationSuccess: {
                result = MeterEntryType.SentToTransmitterCalibrationSuccess;
                break;
            }

            case CalibrationResponse.CalibrationError0: {
                result = MeterEntryType.SentToTransmitterCalibrationError0;
                break;
            }

            case CalibrationResponse.CalibrationError1: {
                result = MeterEntryType.SentToTransmitterCalibrationError1;
                break;
            }

            case CalibrationResponse.CalibrationLinearityFitFailure: {
                result = MeterEntryType.SentToTransmitterCalibrationLinearityFitFailure;
                break;
            }

            case CalibrationResponse.OutlierCalibrationFailure: {
                result = MeterEntryType.SentToTransmitterOutlierCalibrationFailure;
                break;
            }

            case CalibrationResponse.BgOutsideOf40to400Fail: {
                result = MeterEntryType.SentToTransmitterBGOutsideOf40to400Fail;
                break;
            }

            case CalibrationResponse.SecondStartupBgRequired: {
                result = MeterEntryType.SentToTransmitterSecondStartupBGRequired;
                break;
            }

            case CalibrationResponse.BgOutsideOf40to400Pass: {
                result = MeterEntryType.SentToTransmitterBGOutsideOf40to400Pass;
                break;
            }

            case CalibrationResponse.OutlierCalibrationRequest: {
                result = MeterEntryType.SentToTransmitterOutlierCalibrationRequest;
                break;
            }

            case CalibrationResponse.BgUnmatched: {
                result = MeterEntryType.SentToTransmitterBGUnmatched;
                break;
            }

            case CalibrationResponse.BgOutsideOf20to600: {
                result = MeterEntryType.SentToTransmitterBGOutsideOf20to600;
                break;
            }

            case CalibrationResponse.NotInSession: {
                result = MeterEntryType.SentToTransmitterNotInSession;
                break;
            }

            case CalibrationResponse.BgTimestampInTheFuture: {
                result = MeterEntryType.SentToTransmitterBGTimestampInTheFuture;
                break;
            }

            case CalibrationResponse.BgIsDuplicate: {
                result = MeterEntryType.SentToTransmitterBGIsDuplicate;
                break;
            }

            case CalibrationResponse.BgTimestampTooEarly: {
                result = MeterEntryType.SentToTransmitterBGTimestampTooEarly;
                break;
            }

            case CalibrationResponse.BgTimestampEarlierThanSessionStartCommandReceived: {
                result = MeterEntryType.SentToTransmitterBGTimestampEarlierThanSessionStartCommandReceived;
                break;
            }

            case CalibrationResponse.BgNotInChronologicalOrder: {
                result = MeterEntryType.SentToTransmitterBGNotInChronologicalOrder;
                break;
            }

            case CalibrationResponse.CalibrationAlreadyDoneWithOtherDevice: {
                result = MeterEntryType.SentToTransmitterCalibrationAlreadyDoneWithOtherDevice;
                break;
            }

            // Any other code is rejected rather than mapped to a fallback; the byte prints as a
            // signed decimal, so a value of 0xFF shows as -1.
            default: {
                throw new IllegalArgumentException("Unknown calibration response code: " + value);
            }
        }

        // Reached only through one of the cases above, so result is always assigned here.
        return result;
    }
}
