package com.dortedex.lib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.lib.util.ResolutionUtils;

import java.io.Serializable;

/**
 * Container class for a stream profile.
 */
public class StreamProfile implements Serializable, Parcelable {

	private static final long serialVersionUID = -5017229944332750827L;

	private int id;

	private String name;

	// a resolution string, e.g. "320x240"
	private String resolutionString;

	// the video codec string
	private String videoCodec;

	private int resolutionWidth;
	private int resolutionHeight;

	private int framerate;
		

    /**
     * Constructs a StreamProfile object
     *
     * @param id
     * @param name
     * @param resolutionString
     * @param framerate
     * @param videoCodec
     */
    public StreamProfile(final int id, final String name, final String resolutionString,
			int framerate, String videoCodec) {
    	this.id = id;
    	this.name = name;
    	this.framerate = framerate;
    	this.videoCodec = videoCodec;
    	this.resolutionString = resolutionString;
		// A null or unparseable resolution leaves width and height at 0.
		parseResolutionDimensions(resolutionString);

    }

	/**
	 * Construct a StreamProfile directly from the response query string from the camera
	 *
	 * @param name the profile name
	 * @param parameters e.g.:
	 * 		videocodec=h264&resolution=640x480&audiocodec=aac&nbrofaudiochannels=1&fps=30&video=1&audio=1
	 */
	public StreamProfile(String name, String parameters) {
		this.name = name;
		// id stays 0 for profiles built from a query string.
		parseParameters(parameters);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVideoCodec() {
		return videoCodec;
	}

	/**
	 * Sets the video codec.
	 *
	 * @param videoCodec Name of the new videocodec
	 */
	public void setVideoCodec(String videoCodec) {
		this.videoCodec = videoCodec;
	}

	/**
	 * @return a canonical representation string of the resolution, e.g. "320x240"
	 */
	public String getResolutionString() {
		return resolutionString;
	}

	public int getResolutionWidth() {
		return resolutionWidth;
	}

	public int getResolutionHeight() {
		return resolutionHeight;
	}

	/**
	 * @return the framerate
	 */
	public int getFramerate() {
		return framerate;
	}

	/**
	 * Parses resolution from profile information.
	 * Expects resolution string in the pattern <width>x<height> (i.e. "640x480")<br/>
	 *
	 * @param resolutionString The resolution string to be parsed
	 */
	private void parseResolutionDimensions(final String resolutionString) {
		Size resolution = ResolutionUtils.parseResolution(resolutionString);
		if (resolution != null) {
			resolutionWidth = resolution.getWidth();
			resolutionHeight = resolution.getHeight();
		} else {
			// resolution unknown or invalid.
			resolutionWidth = 0;
			resolutionHeight = 0;
		}
	}
	
	/**
	 * Parses fields for streams profile from a string with the option &lt;optionName&gt;=&lt;optionValue&gt; 
	 * delimited with "&"
	 *  
     * @param parameters A string containing the parameters to parse 
     * 		e.g. "videocodec=h264&resolution=640x480&audiocodec=aac&fps=30&videobitrate=4096"
	 */
    private void parseParameters(final String parameters) {
        // Each pair must contain "="; a pair without one throws ArrayIndexOutOfBoundsException
        // when its value is read.
        String[] params = parameters.split("&");
        for (String param : params) {
        	String[] option = param.split("=");
        	// Unknown keys are ignored. A repeated key overwrites the earlier value. A non-numeric
        	// fps throws NumberFormatException.
        	if (option[0].equals("fps")) {
        		framerate = Integer.parseInt(option[1]);
        	}
        	if (option[0].equals("resolution")) {
        		resolutionString = option[1];
        		parseResolutionDimensions(option[1]);
        	}
        	if (option[0].equals("videocodec")) {
        		videoCodec = option[1];
        	}
        }
    }
    
    /**
     * Fields must be read in the same order writeToParcel writes them.
     */
    public StreamProfile(Parcel source) {
		id = source.readInt();
		name = source.readString();
		videoCodec = source.readString();
		resolutionWidth = source.readInt();
		resolutionHeight = source.readInt();
		framerate = source.readInt();
		resolutionString = source.readString();
	}
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here fixes the read order in the Parcel constructor.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(videoCodec);
		dest.writeInt(resolutionWidth);
		dest.writeInt(resolutionHeight);
		dest.writeInt(framerate);
		dest.writeString(resolutionString);
	}
	
	public static final Parcelable.Creator<StreamProfile> CREATOR = new Parcelable.Creator<StreamProfile>() {

		@Override
		public StreamProfile createFromParcel(Parcel source) {
			return new StreamProfile(source);
		}

		@Override
		public StreamProfile[] newArray(int size) {
			return new StreamProfile[size];
		}
	};

	@Override
	public String toString() {
		return "StreamProfile [id=" + id + ", name=" + name
				+ ", resolutionString=" + resolutionString + ", framerate="
				+ framerate + ", videoCodec=" + videoCodec + ", resolutionWidth="
				+ resolutionWidth + ", resolutionHeight=" + resolutionHeight
				+ "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + framerate;
		result = prime * result + id;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + resolutionHeight;
		result = prime
				* result
				+ ((resolutionString == null) ? 0 : resolutionString.hashCode());
		result = prime * result + resolutionWidth;
		result = prime * result
				+ ((videoCodec != null) ? videoCodec.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StreamProfile other = (StreamProfile) obj;
		if (framerate != other.framerate)
			return false;
		if (id != other.id)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (resolutionHeight != other.resolutionHeight)
			return false;
		if (resolutionString == null) {
			if (other.resolutionString != null)
				return false;
		} else if (!resolutionString.equals(other.resolutionString))
			return false;
		if (resolutionWidth != other.resolutionWidth)
			return false;
		if (videoCodec == null) {
			if (other.videoCodec != null)
				return false;
		} else if (!videoCodec.equals(other.videoCodec))
			return false;
		return true;
	}
	
	
}
