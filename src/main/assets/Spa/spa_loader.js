// The plainest SPA shell: shows the path that the app requests, and tells the app once loaded.
function spaRequestUrl(url) {
    document.getElementById("spa").textContent = url;
}

document.addEventListener("DOMContentLoaded", function () {
    if (window.androidApp) {
        androidApp.pushMessage(JSON.stringify({ method: "spaLoadingFinished" }));
    }
});
