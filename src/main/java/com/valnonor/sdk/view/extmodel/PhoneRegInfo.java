/*
 * Holds the reply of a phone-number lookup: b is the message text, and nested C carries the reg
 * and pwd flags, where 1 means yes.
 */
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

	public void setB(String b) {
		this.b = b;
	}

	public C getC() {
		return c;
	}

	public void setC(C c) {
		this.c = c;
	}

	public static class C {
		private int reg;
		private int pwd;

		public int getReg() {
			return reg;
		}

		public void setReg(int reg) {
			this.reg = reg;
		}

		public int getPwd() {
			return pwd;
		}

		public void setPwd(int pwd) {
			this.pwd = pwd;
		}
	}
}
