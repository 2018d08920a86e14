package com.fenrorio.citruslibrary;

public final class R {
	public static final class drawable {
		public static final int amex=0x7f02004e;
		public static final int diners=0x7f0200b2;
		public static final int discover=0x7f0200b3;
		public static final int ic_launcher=0x7f0200fd;
		public static final int jcb=0x7f020123;
		public static final int mcrd=0x7f020130;
		public static final int mtro=0x7f02013f;
		public static final int visa=0x7f02018e;
	}
	public static final class string {
		public static final int app_name=0x7f0800a7;
	}
}
