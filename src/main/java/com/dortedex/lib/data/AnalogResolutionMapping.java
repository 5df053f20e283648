package com.dortedex.lib.data;

/**
 * Class for storing the analog parameter resolution mapping,
 * holding the PAL and NTSC resolution values for a resolution.
 */
public class AnalogResolutionMapping {

	/** The value of a NTSC video mode */
	public static final String ANALOG_VIDEO_MODE_NTSC = "ntsc";

	/** The value of the PAL video mode */
	public static final String ANALOG_VIDEO_MODE_PAL = "pal";

	/**
	 * The string value used to address qcif resolution
	 */
	public static final String ANALOG_RESOLUTION_QCIF = "qcif"; 

	/* PAL and NTSC corresponding resolutions values are shown below */
	public static final String ANALOG_RESOLUTION_QCIF_PAL = "176x144"; 
	/**
	 * Each NTSC height is lower than the PAL one at the same width, e.g. 144 versus 120 for qcif.
	 */
	public static final String ANALOG_RESOLUTION_QCIF_NTSC = "176x120"; 

	/**
	 * The string value used to address cif resolution
	 */
	public static final String ANALOG_RESOLUTION_CIF = "cif"; 
	
	/* PAL and NTSC corresponding resolutions values are shown below */
	public static final String ANALOG_RESOLUTION_CIF_PAL = "352x288"; 
	public static final String ANALOG_RESOLUTION_CIF_NTSC = "352x240"; 

	/**
	 * The string value used to address 2cif resolution
	 */
	public static final String ANALOG_RESOLUTION_2CIF = "2cif"; 
	
	/* PAL and NTSC corresponding resolutions values are shown below */
	public static final String ANALOG_RESOLUTION_2CIF_PAL = "704x288"; 
	public static final String ANALOG_RESOLUTION_2CIF_NTSC = "704x240"; 

	/**
	 * The string value used to address 2cif expanded resolution
	 */
	public static final String ANALOG_RESOLUTION_2CIF_EXPANDED = "2cif expanded"; 
	
	/* PAL and NTSC corresponding resolutions values are shown below */
	public static final String ANALOG_RESOLUTION_2CIF_EXPANDED_PAL = "704x576"; 
	/**
	 * Same pixel values as the 4cif pair below, so a lookup by pixel value cannot tell 2cif
	 * expanded and 4cif apart.
	 */
	public static final String ANALOG_RESOLUTION_2CIF_EXPANDED_NTSC = "704x480";

	/** The string value used to address 4cif resolution
	 */
	public static final String ANALOG_RESOLUTION_4CIF = "4cif"; 
	
	/* PAL and NTSC corresponding resolutions values are shown below */
	public static final String ANALOG_RESOLUTION_4CIF_PAL = "704x576"; 
	/**
	 * 4cif doubles cif in both axes: 352x288 becomes 704x576.
	 */
	public static final String ANALOG_RESOLUTION_4CIF_NTSC = "704x480"; 

	/**
	 * The string value used to address d1 resolution
	 */
	public static final String ANALOG_RESOLUTION_D1 = "d1"; 
	
	/* PAL and NTSC corresponding resolutions values are shown below */
	public static final String ANALOG_RESOLUTION_D1_PAL = "720x576"; 
	public static final String ANALOG_RESOLUTION_D1_NTSC = "720x480";

	/**
	 * The string value used to address 16cif resolution
	 */
	public static final String ANALOG_RESOLUTION_16CIF = "16cif";
	
	/* PAL and NTSC corresponding resolutions values are shown below */
	public static final String ANALOG_RESOLUTION_16CIF_PAL = "1408x1152"; 
	/**
	 * 16cif doubles 4cif in both axes: 704x576 becomes 1408x1152.
	 */
	public static final String ANALOG_RESOLUTION_16CIF_NTSC = "1408x960"; 

	/* Variables which store PAL and NTSC resolution values*/
	private String palValue;
	/**
	 * Both values are in "<width>x<height>" form, like the constants above.
	 */
	private String ntscValue;

	/**
	 * Constructs an AnalogResolutionMapping object 
	 */
	public AnalogResolutionMapping(String palValue, String ntscValue) {
		this.palValue = palValue;
		this.ntscValue = ntscValue;
	}

	public String getPalValue() {
		return palValue;
	}

	public String getNtscValue() {
		return ntscValue;
	}

}
