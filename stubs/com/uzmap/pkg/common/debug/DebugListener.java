// Stand-in for the APICloud engine's listener of the Wi-Fi debug link to the IDE.
package com.uzmap.pkg.common.debug;

public interface DebugListener {

	void onStateChanged(int state);

	void onProgressStart(String responseId, int conId);

	void onProgress(String responseId, int progress, int conId);

	void onMessage(String message);

	void onStartInfo(String startInfo);
}
