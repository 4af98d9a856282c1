package com.taltabex.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * An in-house banner as the banner server describes it (app id, image and target URLs, dpi) and
 * where its images are cached. Two entries are the same banner when the server's fields match;
 * the cache paths do not count.
 */
public class BannerInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String appId;
	public String portraitUrl;
	public String landscapeUrl;
	public String portraitPath;
	public String landscapePath;
	public String targetUrl;
	public int dpi;

	public BannerInfo() {}

	public BannerInfo(BannerInfo other)
	{
		appId = other.appId;
		portraitUrl = other.portraitUrl;
		landscapeUrl = other.landscapeUrl;
		portraitPath = other.portraitPath;
		landscapePath = other.landscapePath;
		targetUrl = other.targetUrl;
		dpi = other.dpi;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof BannerInfo))
			return false;
		BannerInfo b = (BannerInfo) o;
		return dpi == b.dpi && Objects.equals(appId, b.appId) && Objects.equals(portraitUrl, b.portraitUrl)
				&& Objects.equals(landscapeUrl, b.landscapeUrl) && Objects.equals(targetUrl, b.targetUrl);
	}

	@Override
	public int hashCode() { return Objects.hash(appId, portraitUrl, landscapeUrl, targetUrl, dpi); }
}
