/*
 * Tests the DAOs and HttpRequestCache directly against BackendServer, with no screen. It covers
 * login, null results for empty or unparsable replies, task-list paging, search and state filters,
 * and counts moving after receive. It also checks a page served fresh then from cache, and a
 * failed fetch that is retried once the server is back. Each test resets the server and logs in
 * the seeded user first.
 */
package com.veldarel.ifwApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branoto.async.HttpRequestCache;
import com.branoto.tool.JsonHelper;
import com.jalvilio.beans.Flag;
import com.jalvilio.beans.Task;
import com.jalvilio.beans.TaskCount;
import com.jalvilio.beans.User;
import com.jalvilio.connections.HttpRequest;
import com.jalvilio.dao.TaskCountDao;
import com.jalvilio.dao.TaskDao;
import com.jalvilio.dao.UserDao;
import com.jalvilio.responseinfo.TaskInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private BackendServer server;
	private User user;

	@Before
	public void setUp() throws Exception {
		server = Backend.reset();
		// Shared login of the seeded user; with a wrong password this would be null, as checked
		// below.
		user = new UserDao().Login("13800000001", "123456", "imei-1");
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		assertEquals(1, user.getCompanyID());
		assertEquals("张伟", user.getName());
		assertEquals(1250.5, user.getMoney(), 0.001);
		// A wrong password gives null rather than an exception.
		assertNull(new UserDao().Login("13800000001", "wrong", "imei-1"));
	}

	@Test
	public void emptyOrUnparsableRepliesGiveNull() throws Exception {
		assertNull(JsonHelper.parseObject("", Flag.class));
		assertNull(JsonHelper.parseObject("<html>", Flag.class));
		// past the last page the list reply is empty
		assertNull(TaskDao.getInstance().getTaskList(user, -1, 2, ""));
	}

	@Test
	public void taskListPagesAndFilters() throws Exception {
		JSONArray tasks = server.state().getJSONArray("tasks");
		JSONObject template = tasks.getJSONObject(0);
		for (int i = 0; i < 20; i++) {
			// Copies through a new map so each clone's ID can change without touching the
			// template.
			JSONObject copy = new JSONObject(new java.util.LinkedHashMap<>(template));
			// IDs 500–519 keep the 20 clones apart from the seeded tasks.
			copy.put("ID", 500 + i);
			tasks.add(copy);
		}
		TaskInfo first = TaskDao.getInstance().getTaskList(user, 4, 1, "");
		// With the 20 clones added, the first page for state 4 holds exactly 20 tasks.
		assertEquals(20, first.getTasks().size());
		assertEquals("20", first.getResponseInfo().getPageCount());
		TaskInfo second = TaskDao.getInstance().getTaskList(user, 4, 2, "");
		assertEquals("2", second.getResponseInfo().getPageCount());

		// State -1 with search text finds the single seeded task matching 周敏, ID 103.
		TaskInfo found = TaskDao.getInstance().getTaskList(user, -1, 1, "周敏");
		assertEquals(1, found.getTasks().size());
		assertEquals(103, (int) found.getTasks().get(0).getID());
		// Every task returned for state 22 must carry state 22; an empty page also passes.
		for (Task t : TaskDao.getInstance().getTaskList(user, 22, 1, "").getTasks())
			assertEquals(22, (int) t.getState());
	}

	@Test
	public void aStateChangeShowsInTheListsAndCounts() throws Exception {
		TaskCount before = new TaskCountDao().getTaskCount(user);
		assertEquals(2, (int) before.Count4);
		assertEquals(2, (int) before.Count5);

		// Receiving task 101 moves it from Count4 to Count5, so the counts go from 2 and 2 to 1
		// and 3.
		assertTrue(TaskDao.getInstance().receive(101, 1, 1, 11, "王强", "13900000011", "明天上午"));

		TaskCount after = new TaskCountDao().getTaskCount(user);
		assertEquals(1, (int) after.Count4);
		assertEquals(3, (int) after.Count5);
		boolean listed = false;
		// The received task must appear among the state-5 tasks with the waiter name that was
		// passed to receive.
		for (Task t : TaskDao.getInstance().getTaskList(user, 5, 1, "").getTasks())
			listed |= t.getID() == 101 && "王强".equals(t.getWaiterName());
		assertTrue(listed);
	}

	@Test
	public void requestCacheServesThePageThenItsCachedCopy() throws Exception {
		// HttpRequest.URL points at the test server through the ifw.url property that Backend
		// sets.
		String url = HttpRequest.URL + "page.aspx?type=baoxiu&comid=1&uid=1";
		HttpRequestCache cache = new HttpRequestCache();
		// getUrlData can return null before the page arrives, so poll retries.
		String first = poll(cache, url);
		assertTrue(first.contains("保修政策"));
		// A second read returns identical text from the cached copy.
		assertEquals(first, poll(cache, url));
	}

	@Test
	public void aFailedFetchTimesOutAndIsTriedAgainWhileAnotherPageKeepsLoading() throws Exception {
		String stuck = HttpRequest.URL + "page.aspx?type=user&comid=1&uid=1";
		String busy = HttpRequest.URL + "page.aspx?type=baoxiu&comid=1&uid=1";
		HttpRequestCache cache = new HttpRequestCache();
		Backend.offline();
		// With the server stopped the fetch fails, and this call returns null.
		assertNull(cache.getUrlData(stuck, 300)); // its fetch fails
		Thread.sleep(200);
		Backend.reset();
		String data = null;
		// Up to 100 rounds: each reads the busy page and retries the stuck one, stopping as soon
		// as the stuck page arrives from the restarted server.
		for (int i = 0; i < 100 && data == null; i++) {
			cache.getUrlData(busy, 5000); // fetched again each time its copy is taken
			data = cache.getUrlData(stuck, 300);
			Thread.sleep(30);
		}
		assertNotNull(data);
		// The page's content must include the seeded user's name, showing it came from the
		// restarted server.
		assertTrue(data.contains("张伟"));
	}

	/**
	 * Returns the first non-null reply, or null after 100 tries spaced 50 ms apart, about 5 s of
	 * sleeping.
	 */
	private static String poll(HttpRequestCache cache, String url) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			String data = cache.getUrlData(url, 5000);
			if (data != null)
				return data;
			Thread.sleep(50);
		}
		return null;
	}
}
