package kr.fensatia.app1;

/**
 * One row of a list: a programme group in MainActivity or a video in SubMainActivity.
 */
public class ItemData {

	public int index;
	public String name;
	public String ytKey;
	public int video_count;
	public int g_num;
	public boolean isEm;
	public int duration;
}
