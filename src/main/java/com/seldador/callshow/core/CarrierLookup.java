package com.seldador.callshow.core;

import com.seldador.callshow.R;

import java.util.ArrayList;

public final class CarrierLookup {

	private static ArrayList chinaMobilePrefixes;
	private static ArrayList chinaUnicomPrefixes;
	private static ArrayList chinaTelecomPrefixes;
	private static int carrierName = R.string.chinamobile;
    static {
    	chinaTelecomPrefixes = new java.util.ArrayList();
		chinaTelecomPrefixes.add(189);
		chinaTelecomPrefixes.add(153);
		chinaTelecomPrefixes.add(133);

		chinaUnicomPrefixes = new java.util.ArrayList();
		chinaUnicomPrefixes.add(130);
		chinaUnicomPrefixes.add(186);
		chinaUnicomPrefixes.add(156);
		chinaUnicomPrefixes.add(132);
		chinaUnicomPrefixes.add(155);
		chinaUnicomPrefixes.add(131);

		chinaMobilePrefixes = new java.util.ArrayList();
		chinaMobilePrefixes.add(152);
		chinaMobilePrefixes.add(150);
		chinaMobilePrefixes.add(151);
		chinaMobilePrefixes.add(139);
		chinaMobilePrefixes.add(138);
		chinaMobilePrefixes.add(137);
		chinaMobilePrefixes.add(136);
		chinaMobilePrefixes.add(135);
		chinaMobilePrefixes.add(134);
		chinaMobilePrefixes.add(188);
		chinaMobilePrefixes.add(159);
		chinaMobilePrefixes.add(158);
		chinaMobilePrefixes.add(157);
	}
    
    public static int carrierOf(String phoneNumber) {
        if (phoneNumber == null) {
            carrierName = R.string.unknown;
        } else if (phoneNumber.length() >= 3) {
        	int number = Integer.parseInt(phoneNumber.substring(0, 3));
        	if(chinaTelecomPrefixes.contains(number)){
        		carrierName = R.string.chinatelecom;
        	} else if(chinaUnicomPrefixes.contains(number)){
        		carrierName = R.string.chinaunicom;
        	}else{
        		carrierName = R.string.chinamobile;
        	}
        }
        return carrierName;
    }
}
