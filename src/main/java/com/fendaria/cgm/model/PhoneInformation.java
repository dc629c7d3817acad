/*
 * Collects phone and app details into one object through a fluent Builder whose setters write
 * straight into a single private PhoneInformation instance. Every instance starts with null
 * strings, zero ints and Version "1.0", then holds whatever the setters stored, whether they ran
 * before or after build. Setters can be called in any order and any number of times, and the last
 * call for a field wins.
 */
package com.fendaria.cgm.model;

/**
 * Phone and app details logged at launch. Gson serializes this class directly, so the field names
 * are the JSON keys.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"}) // fields are serialized by Gson
public class PhoneInformation
{
    private String AppPackageName;
    private String AppVersion;
    private int OsVersionSdkInt;
    private String OsVersionRelease;
    private String OsVersionIncremental;
    private String BuildProduct;
    private String BuildDevice;
    private String BuildBoard;
    private String BuildManufacturer;
    private String BuildBrand;
    private String BuildModel;
    private String BuildBootloader;
    private String BuildHardware;
    private String BuildRadioVersion;
    private int Pid;
    // No Builder setter touches Version, so every instance built here carries "1.0".
    private String Version = "1.0";

    // Private so that code outside this class gets instances only through Builder.
    private PhoneInformation()
    {
    }

    public static class Builder
    {
        /**
         * The one object this Builder fills; each setter writes into it and returns the Builder so
         * calls can be chained.
         */
        private final PhoneInformation m_phoneInformation = new PhoneInformation();

        public Builder()
        {

        }

        public PhoneInformation build()
        {
            // Hands out that same object, not a copy: calling build twice returns one shared
            // instance, and a setter called after build still changes the object already returned.
            return m_phoneInformation;
        }

        public Builder setAppPackageName(String appPackageName)
        {
            m_phoneInformation.AppPackageName = appPackageName;
            return this;
        }

        public Builder setAppVersion(String appVersion)
        {
            m_phoneInformation.AppVersion = appVersion;
            return this;
        }

        /**
         * If never called, OsVersionSdkInt stays 0, the int default, rather than null like the
         * string fields.
         */
        public Builder setOsVersionSdkInt(int osVersionSdkInt)
        {
            m_phoneInformation.OsVersionSdkInt = osVersionSdkInt;
            return this;
        }

        public Builder setOsVersionRelease(String osVersionRelease)
        {
            m_phoneInformation.OsVersionRelease = osVersionRelease;
            return this;
        }

        public Builder setOsVersionIncremental(String osVersionIncremental)
        {
            m_phoneInformation.OsVersionIncremental = osVersionIncremental;
            return this;
        }

        public Builder setBuildProduct(String buildProduct)
        {
            m_phoneInformation.BuildProduct = buildProduct;
            return this;
        }

        public Builder setBuildDevice(String buildDevice)
        {
            m_phoneInformation.BuildDevice = buildDevice;
            return this;
        }

        public Builder setBuildBoard(String buildBoard)
        {
            m_phoneInformation.BuildBoard = buildBoard;
            return this;
        }

        public Builder setBuildManufacturer(String buildManufacturer)
        {
            m_phoneInformation.BuildManufacturer = buildManufacturer;
            return this;
        }

        public Builder setBuildBrand(String buildBrand)
        {
            m_phoneInformation.BuildBrand = buildBrand;
            return this;
        }

        public Builder setBuildModel(String buildModel)
        {
            m_phoneInformation.BuildModel = buildModel;
            return this;
        }

        public Builder setBuildBootloader(String buildBootloader)
        {
            m_phoneInformation.BuildBootloader = buildBootloader;
            return this;
        }

        public Builder setBuildHardware(String buildHardware)
        {
            m_phoneInformation.BuildHardware = buildHardware;
            return this;
        }

        public Builder setBuildRadioVersion(String buildRadioVersion)
        {
            m_phoneInformation.BuildRadioVersion = buildRadioVersion;
            return this;
        }

        /**
         * Like the SDK level, Pid stays 0 when this setter is skipped.
         */
        public Builder setPid(int pid)
        {
            m_phoneInformation.Pid = pid;
            return this;
        }
    }
}
