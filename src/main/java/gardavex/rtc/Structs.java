/*
 * Plain data carriers and int constant groups for the RTC layer. Each nested class only holds
 * public mutable fields, with no validation or behaviour. Option classes start from field defaults
 * that callers overwrite before passing them on. Stats and result classes are filled through
 * positional constructors, while configuration classes have only the implicit constructor and
 * start with zero, false or null fields. Constants are bare ints, so nothing checks that a field
 * holds a value from its matching group; only sticker and lighteningContrastLevel are tied to a
 * group here, through their defaults.
 */
package gardavex.rtc;

import java.util.Map;

public class Structs {
	/**
	 * Sticker identifiers: STICKER_NONE (0) is the default for VideoEffectOptions.sticker, and the
	 * rest run consecutively from 1 to 10.
	 */
	public static final int
		STICKER_NONE					= 0,
		STICKER_PRINCESS_MASK			= 1,
		STICKER_EYEGLASSES_CAT			= 2,
		STICKER_CARTOON_BOY				= 3,
		STICKER_CARTOON_GIRL			= 4,
		STICKER_NAUGHTY_BABY			= 5,
		STICKER_CHRISTMAS_ELK			= 6,
		STICKER_BIRTHDAY				= 7,
		STICKER_ICE_CREAM				= 8,
		STICKER_LUCKY_CAT				= 9,
		STICKER_PIGGY					= 10
	;			

	/**
	 * A new instance starts with all three levels at 0.5 and no sticker, so callers only need to
	 * set the fields they change.
	 */
	public static class VideoEffectOptions {
		public VideoEffectOptions() {
		}

		public float sharpLevel = 0.5f;
		public float thinFaceLevel = 0.5f;
		public float bigEyesLevel = 0.5f;
		public int sticker = STICKER_NONE;
	}

	/**
	 * Defaults are normal contrast, lightening 0.7, smoothness 0.5 and redness 0.1, so a fresh
	 * instance already carries a complete setting.
	 */
	public static class BeautyOptions {
		public BeautyOptions() {
		}

		/**
		 * Uses a constant declared further down in Structs, which a nested class may reference
		 * regardless of source order.
		 */
		public int lighteningContrastLevel = LIGHTENING_CONTRAST_NORMAL;
		public float lighteningLevel = 0.7f;
		public float smoothnessLevel = 0.5f;
		public float rednessLevel = 0.1f;
	};

	/**
	 * Has only a no-argument constructor, so cameraId stays null and isFrontFacing false until a
	 * caller assigns them.
	 */
	public static class OpenedCameraInfo {
		public OpenedCameraInfo() {
		}

		public String cameraId;
		public boolean isFrontFacing;
	};

	/**
	 * Probe states start at 1, so the zero default of LastmileProbeResult.probeState matches none
	 * of them.
	 */
	public static final int
			LASTMILE_PROBE_STATE_COMPLETE			= 1,
			LASTMILE_PROBE_STATE_INCOMPLETE_NO_BWE	= 2,
			LASTMILE_PROBE_STATE_UNAVAILABLE		= 3
			;

	public static class LastmileProbeResult {
		public LastmileProbeResult() {
		}

		/**
		 * Positional constructor: the four link figures go uplink then downlink, loss rate before
		 * bandwidth, and all are int, so a swapped argument still compiles.
		 */
		public LastmileProbeResult(int probeState,
								   int uplinkLossRate,
								   int uplinkBandwidth,
								   int downlinkLossRate,
								   int downlinkBandwidth,
								   int rtt) {
			this.probeState = probeState;
			this.uplinkLossRate = uplinkLossRate;
			this.uplinkBandwidth = uplinkBandwidth;
			this.downlinkLossRate = downlinkLossRate;
			this.downlinkBandwidth = downlinkBandwidth;
			this.rtt = rtt;
		}

		public int probeState = 0;
		public int uplinkLossRate = 0;
		public int uplinkBandwidth = 0;
		public int downlinkLossRate = 0;
		public int downlinkBandwidth = 0;
		public int rtt = 0;
	}

	/**
	 * Has only the implicit constructor, so both flags start false and both bitrates at 0 until
	 * set.
	 */
	public static class LastmileProbeConfig {
		public boolean probeUplink;
		public boolean probeDownlink;
		public long expectedUplinkBitrate;
		public long expectedDownlinkBitrate;
	}

	public static class ChannelMediaRelayConfiguration
	{
		/**
		 * Keyed by destination channel id; the map stays null until a caller assigns one.
		 */
		public Map<String, ChannelMediaInfo> dstChannelId2Info;
	}

	public static class ChannelMediaInfo
	{
		public String token;
		public String uid;
	}

	public static class LiveTranscoding
	{
		public int width;
		public int height;
		public int videoBitrate;
		public int videoFramerate;
		public int videoGop;
		public int audioBitrate;
		public int audioChannels;
		public int audioSampleRate;
		/**
		 * Stays null until assigned, since LiveTranscoding declares no constructor and every
		 * numeric field starts at 0.
		 */
		public TranscodingStream[] transcodingStreams;
	}

	/**
	 * Each field is a plain public value with no range checks; all start at zero or null.
	 */
	public static class TranscodingStream
	{
		public String sourceId;
		public int x;
		public int y;
		public int width;
		public int height;
		public int zOrder;
		public String uid;
		public int type;
	}

	public static class AudioVolumeInfo
	{
		/**
		 * This is the only constructor, so every instance is created with uid, volume and vad
		 * given together.
		 */
		public AudioVolumeInfo(String uid, int volume, boolean vad)
		{
			this.uid = uid;
			this.volume = volume;
			this.vad = vad;
		}

		public String uid;
		public int volume;
		public boolean vad;
	}

	public static class LocalMovieInfo {
		public boolean hasVideo;
		public boolean hasAudio;
		public long duration;
	}

	public static class RtcStats {
		/**
		 * Arguments are positional and most are adjacent ints. The byte counters put tx before rx,
		 * but after rxKBitRate the audio and video rates come rx before tx, so callers must follow
		 * this exact order.
		 */
		public RtcStats(long duration, long txBytes, long rxBytes, long txAudioBytes,
						long txVideoBytes, long rxAudioBytes, long rxVideoBytes,
						int txKBitRate, int rxKBitRate, int rxAudioKBitRate, int txAudioKBitRate,
						int rxVideoKBitRate, int txVideoKBitRate, int lastmileDelay,
						int txPacketLossRate, int rxPacketLossRate, double cpuTotalUsage) {
			this.duration = duration;
			this.txBytes = txBytes;
			this.rxBytes = rxBytes;
			this.txAudioBytes = txAudioBytes;
			this.txVideoBytes = txVideoBytes;
			this.rxAudioBytes = rxAudioBytes;
			this.rxVideoBytes = rxVideoBytes;
			this.txKBitRate = txKBitRate;
			this.rxKBitRate = rxKBitRate;
			this.rxAudioKBitRate = rxAudioKBitRate;
			this.txAudioKBitRate = txAudioKBitRate;
			this.rxVideoKBitRate = rxVideoKBitRate;
			this.txVideoKBitRate = txVideoKBitRate;
			this.lastmileDelay = lastmileDelay;
			this.txPacketLossRate = txPacketLossRate;
			this.rxPacketLossRate = rxPacketLossRate;
			this.cpuTotalUsage = cpuTotalUsage;
		}

		public long duration;
		public long txBytes;
		public long rxBytes;
		public long txAudioBytes;
		public long txVideoBytes;
		public long rxAudioBytes;
		public long rxVideoBytes;
		public int txKBitRate;
		public int rxKBitRate;
		public int rxAudioKBitRate;
		public int txAudioKBitRate;
		public int rxVideoKBitRate;
		public int txVideoKBitRate;
		public int lastmileDelay;
		public int txPacketLossRate;
		public int rxPacketLossRate;
		public double cpuTotalUsage;
	}

	public static class RemoteAudioStats {
		/**
		 * Ten positional arguments, nine of them int, are copied one-to-one into the fields below,
		 * so the order of delays, loss, channels and rates must match exactly.
		 */
		public RemoteAudioStats(String uid, int quality, int networkTransportDelay,
                int jitterBufferDelay, int audioLossRate, int numChannels,
                int receivedSampleRate, int receivedBitrate, int totalFrozenTime,
                int frozenRate)
		{
			this.uid = uid;
			this.quality = quality;
			this.networkTransportDelay = networkTransportDelay;
			this.jitterBufferDelay = jitterBufferDelay;
			this.audioLossRate = audioLossRate;
			this.numChannels = numChannels;
			this.receivedSampleRate = receivedSampleRate;
			this.receivedBitrate = receivedBitrate;
			this.totalFrozenTime = totalFrozenTime;
			this.frozenRate = frozenRate;
		}

		public String uid;
		public int quality;
		public int networkTransportDelay;
		public int jitterBufferDelay;
		public int audioLossRate;
		public int numChannels;
		public int receivedSampleRate;
		public int receivedBitrate;
		public int totalFrozenTime;
		public int frozenRate;
	}

	public static class LocalAudioStats {
		/**
		 * Three int arguments, channel count, sample rate and bitrate in that order.
		 */
		public LocalAudioStats(int numChannels, int sentSampleRate, int sentBitrate)
		{
			this.numChannels = numChannels;
			this.sentSampleRate = sentSampleRate;
			this.sentBitrate = sentBitrate;
		}

		public int numChannels;
		public int sentSampleRate;
		public int sentBitrate;
	}

	public static class RemoteVideoStats {
		/**
		 * Twelve positional arguments: uid and sourceId are both String and the remaining ten are
		 * int, so argument order is the only guard against swapped values.
		 */
		public RemoteVideoStats(String uid, String sourceId, int mediaType, int width, int height,
								int receivedBitrate, int decoderOutputFrameRate, int rendererOutputFrameRate,
								int packetLossRate, int rxStreamType, int totalFrozenTime, int frozenRate) {
			this.uid = uid;
			this.sourceId = sourceId;
			this.mediaType = mediaType;
			this.width = width;
			this.height = height;
			this.receivedBitrate = receivedBitrate;
			this.decoderOutputFrameRate = decoderOutputFrameRate;
			this.rendererOutputFrameRate = rendererOutputFrameRate;
			this.packetLossRate = packetLossRate;
			this.rxStreamType = rxStreamType;
			this.totalFrozenTime = totalFrozenTime;
			this.frozenRate = frozenRate;
		}

		public String uid;
		public String sourceId;
		public int mediaType;
		public int width;
		public int height;
		public int receivedBitrate;
		public int decoderOutputFrameRate;
		public int rendererOutputFrameRate;
		public int packetLossRate;
		public int rxStreamType;
		public int totalFrozenTime;
		public int frozenRate;
	}

	public static class LocalVideoStats {
		/**
		 * Thirteen positional arguments, sourceId first and twelve ints after it, copied
		 * one-to-one into the fields below.
		 */
		public LocalVideoStats(String sourceId, int mediaType, int sentBitrate, int sentFrameRate,
							   int encoderOutputFrameRate, int rendererOutputFrameRate, int targetBitrate,
							   int targetFrameRate, int encodedBitrate, int encodedFrameWidth, int encodedFrameHeight,
							   int encodedFrameCount, int codecType) {
			this.sourceId = sourceId;
			this.mediaType = mediaType;
			this.sentBitrate = sentBitrate;
			this.sentFrameRate = sentFrameRate;
			this.encoderOutputFrameRate = encoderOutputFrameRate;
			this.rendererOutputFrameRate = rendererOutputFrameRate;
			this.targetBitrate = targetBitrate;
			this.targetFrameRate = targetFrameRate;
			this.encodedBitrate = encodedBitrate;
			this.encodedFrameWidth = encodedFrameWidth;
			this.encodedFrameHeight = encodedFrameHeight;
			this.encodedFrameCount = encodedFrameCount;
			this.codecType = codecType;
		}

		public String sourceId;
		public int mediaType;
		public int sentBitrate;
		public int sentFrameRate;
		public int encoderOutputFrameRate;
		public int rendererOutputFrameRate;
		public int targetBitrate;
		public int targetFrameRate;
		public int encodedBitrate;
		public int encodedFrameWidth;
		public int encodedFrameHeight;
		public int encodedFrameCount;
		public int codecType;
	}

	/**
	 * Contrast levels; LIGHTENING_CONTRAST_NORMAL is the BeautyOptions default.
	 */
	public static final int	LIGHTENING_CONTRAST_LOW		    = 0,
			LIGHTENING_CONTRAST_NORMAL					= 1,
			LIGHTENING_CONTRAST_HIGH					= 2;

	public static final int VIDEO_CODEC_VP8         		= 1,
		VIDEO_CODEC_H264		   						= 2;

	/**
	 * Media type values are not consecutive, since 2 is not assigned among them.
	 */
	public static final int MEDIA_TYPE_AUDIO_ONLY 			= 1,
		MEDIA_TYPE_AUDIO_AND_VIDEO							= 3,
	    MEDIA_TYPE_ONLINE_MOVIE_VIDEO						= 4,
		MEDIA_TYPE_OFFLINE_MOVIE_VIDEO						= 5,
		MEDIA_TYPE_SCREEN_VIDEO								= 6;

	public static final int	REMOTE_VIDEO_STREAM_HIGH		= 0,
		REMOTE_VIDEO_STREAM_LOW					 			= 1;
}
