package com.valtevex.serving.logic;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.interfaces.IRestDataReqNotify;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.utils.UrlUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MutiplePageDataRequstTest extends AppTest implements IRestDataReqNotify {
	private final List<String> mReplies = new ArrayList<>();
	private final List<Integer> mStatus = new ArrayList<>();

	@Override
	public void TaskNotify(int taskType, String jsonResponse, int statusCode) {
		assertEquals(7, taskType);
		mReplies.add(jsonResponse);
		mStatus.add(statusCode);
	}

	private BaseJsonMode nextPage(MutiplePageDataRequst request) {
		Map<String, String> map = new HashMap<>();
		map.put("cid", "11");
		map.put("size", "10");
		map.put("index", request.getNextPageIndex() + "");
		request.get(7, UrlUtils.GOODS_TYPE_LIST, map);
		AppRun.waitForReplies();
		BaseJsonMode reply = JSON.parseObject(mReplies.get(mReplies.size() - 1), BaseJsonMode.class);
		request.setCurPageIndex(reply.getPindex());
		return reply;
	}

	@Test
	public void pagesFollowOneAnotherUntilTheLast() {
		MutiplePageDataRequst request = new MutiplePageDataRequst();
		request.setmIRestDataReqNotify(this);
		BaseJsonMode first = nextPage(request);
		assertEquals(1, first.getPindex());
		assertEquals(10, JSON.parseArray(first.getList(), GoodsItem.class).size());
		BaseJsonMode second = nextPage(request);
		assertEquals(2, second.getPindex());
		assertEquals(second.getPsize(), second.getPindex());
		assertEquals(2, JSON.parseArray(second.getList(), GoodsItem.class).size());
		request.resetCurPageIndex();
		assertEquals(MutiplePageDataRequst.FRIST_PAGE_INDEX, request.getNextPageIndex());
		assertEquals("[1, 1]", mStatus.toString());
	}

	@Test
	public void unreachableServerIsReportedAsFailure() {
		MutiplePageDataRequst request = new MutiplePageDataRequst();
		request.setmIRestDataReqNotify(this);
		request.get(7, "http://127.0.0.1:9/ms/product/list", null);
		for (int i = 0; i < 5 && mStatus.isEmpty(); i++) {
			AppRun.waitForReplies();
		}
		assertEquals("[2]", mStatus.toString());
	}
}
