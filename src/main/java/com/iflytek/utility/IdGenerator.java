/*
 * Hands out increasing int IDs from two counters guarded by one lock, and sorts IDs into bands of
 * ten million. Band zero is 0 to 9,999,999; bands one to three each span ten million; band four is
 * 40,000,000 and up. Negative IDs fall in no band.
 */
package com.iflytek.utility;

/**
 * 生成消息ID
 *
 */
public class IdGenerator {

	private static IdGenerator instance;
	
	private Object lock = new Object(); // 用于分配Id的锁
	
	/**
	 * Primary IDs start at 10,000,000, so the first ones land in band one, while secondary IDs
	 * start at 0 in band zero.
	 */
	private int primaryIdCounter = 10000000; // 首要消息ID
	
	private int secondaryIdCounter = 0; // 次要消息ID
	
	private int rangeTwoStart = 20000000;
	
	private int rangeThreeStart = 30000000;
	
	private int rangeFourStart = 40000000;
	
	private IdGenerator(){
		
	}
	
	/**
	 * 判断ID是否在范围三内
	 */
	public static final boolean isRangeThree(int id) {
		return id >= 30000000 && id < 40000000;
	}
	
	public static final boolean isRangeTwo(int id) {
		return id >= 20000000 && id < 30000000;
	}
	
	public static final boolean isRangeOne(int id) {
		return id >= 10000000 && id < 20000000;
	}
	
	public static final boolean isRangeFour(int id) {
		return id >= 40000000;
	}
	
	public static final boolean isRangeZero(int id) {
		return (id < 10000000) && (id >= 0);
	}
	
	public static IdGenerator getInstance() {
		if(instance == null)
			instance = new IdGenerator();
		return instance;
	}
	
	/**
	 * 获取首要消息ID
	 */
	public int nextPrimaryId() {
		synchronized (this.lock) {
			return primaryIdCounter++;
		}
	}

	
	/**
	 * 获取次要消息ID
	 */
	public int nextSecondaryId() {
		synchronized (this.lock) {
			return this.secondaryIdCounter++;
		}
	}
}
