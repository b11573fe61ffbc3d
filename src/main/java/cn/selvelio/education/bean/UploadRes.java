/*
 * Pairs an uploaded file's online address with its file name in two public fields, which are set
 * either directly or through the two-argument constructor.
 */
package cn.selvelio.education.bean;

public class UploadRes {
	/**
	 * 文件在线地址
	 */
	public  String resUrl;
	/**
	 * 上传的文件名
	 */
	public String resName;

	/**
	 * Leaves both fields null.
	 */
	public UploadRes(){

	}
	public UploadRes(String resUrl,String resName){
		this.resUrl=resUrl;
		this.resName=resName;
	}
}
