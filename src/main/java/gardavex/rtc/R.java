package gardavex.rtc;

public final class R {}
