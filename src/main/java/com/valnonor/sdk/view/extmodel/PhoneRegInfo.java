package com.valnonor.sdk.view.extmodel;

/**
 * 手机号查询返回：b 信息，c {reg 是否注册，pwd 是否设了密码}（1 是）
 */
public class PhoneRegInfo {
	private String b;
	private C c;

	public String getB() {
		return b;
	}

	public C getC() {
		return c;
	}

	public static class C {
		private int reg;
		private int pwd;

		public int getReg() {
			return reg;
		}

		public int getPwd() {
			return pwd;
		}
	}
}
