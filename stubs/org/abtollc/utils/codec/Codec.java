/* Stand-in for the SIP SDK's codec list: the codecs the dialer configures. */
package org.abtollc.utils.codec;

public enum Codec {
	PCMA, PCMU, GSM, speex_8000, speex_16000, speex_32000, G729
}
