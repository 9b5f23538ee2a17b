package universal.tools.notifications.res;

public final class R {
	
	private R() {};
	
	public static final class drawable {
		
		private drawable() {};
		
		public static final int jungle1_profile = 2131099947;
		public static final int jungle1_profile_large = 2131099949;
		public static final int jungle1_profile_android5plus = 2131099948;
		
		public static final int jungle2_profile = 2131099950;
		public static final int jungle2_profile_large = 2131099952;
		public static final int jungle2_profile_android5plus = 2131099951;
		
		public static final int jungle3_profile = 2131099953;
		public static final int jungle3_profile_large = 2131099955;
		public static final int jungle3_profile_android5plus = 2131099954;
		
		public static final int jungle4_profile = 2131099956;
		public static final int jungle4_profile_large = 2131099958;
		public static final int jungle4_profile_android5plus = 2131099957;
		
		public static final int jungle5_profile = 2131099959;
		public static final int jungle5_profile_large = 2131099961;
		public static final int jungle5_profile_android5plus = 2131099960;
		
		public static final int jungle0_profile = 2131099944;
		public static final int jungle0_profile_large =2131099946;
		public static final int jungle0_profile_android5plus = 2131099945;
		
		public static final int stamina_profile = 2131100038;
		public static final int stamina_profile_large = 2131100040;
		public static final int stamina_profile_android5plus = 2131100039;
		
		public static final int summon_profile = 2131100060;
		public static final int summon_profile_large = 2131100062;
		public static final int summon_profile_android5plus = 2131100061;
		
		public static final int timereward_profile = 2131100068;
		public static final int timereward_profile_large = 2131100070;
		public static final int timereward_profile_android5plus = 2131100069;
		
	}
}
