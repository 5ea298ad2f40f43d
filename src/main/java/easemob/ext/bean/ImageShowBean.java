package easemob.ext.bean;

public class ImageShowBean {
	public String remotePath;
	public String localPath;
	public String secret;
	public String remoteUrl;
	public String localUrl;
	public String thumbUrl;
}
