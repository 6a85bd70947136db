package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
 * 本地管理 catalog 和分类名称的对应关系。
 */
public class CategoryNames {
	
	/**
	 * Filled on the first lookup. Several names repeat under different keys (104 and 47, 42 and
	 * 107, 49 and 26), so a name cannot be mapped back to a single catalog.
	 */
	private static Map<Integer, String> categoryNameMap = new HashMap<Integer, String>();
	
	private static void initCategoryNames() {
		// A non-empty map means it was already filled, so the entries are added only once.
		if(categoryNameMap == null || categoryNameMap.size() > 0) {
			return ;
		}
		
		categoryNameMap.put(1, "软件");
		categoryNameMap.put(100, "大游戏");
		categoryNameMap.put(120, "小说");
		categoryNameMap.put(2, "游戏");
		
		categoryNameMap.put(201, "社交通讯");
		categoryNameMap.put(42,  "休闲益智");
		categoryNameMap.put(104, "体育竞技");
		categoryNameMap.put(121, "玄幻奇幻");
		categoryNameMap.put(8,   "影音播放");
		categoryNameMap.put(122, "赛车游戏");
		categoryNameMap.put(44,  "动作冒险");
		categoryNameMap.put(4,   "社交网络");
		categoryNameMap.put(103, "动作射击");
		categoryNameMap.put(123, "都市言情");
		categoryNameMap.put(50,  "免费网游");
		categoryNameMap.put(14,  "系统安全");
		categoryNameMap.put(3,   "聊天通讯");
		categoryNameMap.put(102, "RPG角色扮演");
		categoryNameMap.put(47,  "体育竞技");
		categoryNameMap.put(124, "宫廷穿越");
		categoryNameMap.put(106, "塔防游戏");
		categoryNameMap.put(22,  "出行导航");
		categoryNameMap.put(125, "灵异科幻");
		categoryNameMap.put(41,  "棋牌游戏");
		categoryNameMap.put(114, "赛车竞速");
		categoryNameMap.put(107, "休闲益智");
		categoryNameMap.put(126, "游戏竞技");
		categoryNameMap.put(7,   "壁纸美化");
		categoryNameMap.put(5,   "资讯阅读");
		categoryNameMap.put(112, "手机网游");
		categoryNameMap.put(127, "精品全本");
		categoryNameMap.put(12,  "浏览器");
		categoryNameMap.put(45,  "飞行射击");
		categoryNameMap.put(128, "历史军事");
		categoryNameMap.put(105, "其他");
		categoryNameMap.put(202, "实用工具");
		categoryNameMap.put(115, "小游戏");
		categoryNameMap.put(43,  "策略经营");
		categoryNameMap.put(129, "教育文学");
		categoryNameMap.put(9,   "日常生活");
		categoryNameMap.put(10,  "网购支付");
		categoryNameMap.put(46,  "角色养成");
		categoryNameMap.put(130, "社会百科");
		categoryNameMap.put(18,  "娱乐休闲");
		categoryNameMap.put(48,  "辅助工具");
		categoryNameMap.put(131, "职场技能");
		categoryNameMap.put(132, "同人小说");
		categoryNameMap.put(13,  "输入法");
		categoryNameMap.put(11,  "拍照美图");
		categoryNameMap.put(49,  "其它");
		categoryNameMap.put(16,  "办公学习");
		categoryNameMap.put(21,  "金融理财");
		categoryNameMap.put(200, "应用合并分类");
		categoryNameMap.put(26,  "其它");
	}

	/**
	 * Returns "" for a catalog of 0 or below, or for an unknown key. It never returns null.
	 */
	public static String getCategoryName(int catalog) {
		CategoryNames.initCategoryNames();
		String categoryName = "";
		if(catalog > 0) {
			Set<Integer> mapKeys = CategoryNames.categoryNameMap.keySet();
			for(Integer key : mapKeys) {
				// key is unboxed here, so values are compared, not Integer references.
				if(key == catalog) {
					categoryName = CategoryNames.categoryNameMap.get(key);
					break;
				}
			}
		}
		return categoryName;
	}
}
