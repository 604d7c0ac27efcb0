/*
 * Orders push messages newest first: a later receive time sorts earlier, and equal times compare
 * as zero.
 */
package com.igaworks.liveops.model;

import java.util.Comparator;

public class LocalPushEventComparator implements Comparator<LocalPushMsgModel>{

	@Override
	public int compare(LocalPushMsgModel lhs, LocalPushMsgModel rhs) {
		long prior1 = lhs.getReceive_time();
        long prior2 = rhs.getReceive_time();
		return (prior1 > prior2 ? -1 : (prior1 == prior2 ? 0 : 1));
	}

	
}
