// The play script of the stand-in play server, sent as jsUrl with a 204: the local proxy runs it to
// turn an episode's info page into an HLS list, with the qualities the player shows.
var js_android = {
    ua: function () {
        return "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
    },
    play: function (infoUrl, id) {
        var resp = JSON.parse(android.httpResp(JSON.stringify({url: infoUrl})));
        if (resp.code != 200 || resp.body.indexOf("#EXTM3U") != 0) {
            return "";
        }
        return "JSON##" + JSON.stringify({
            urls: [{isCurrect: true, info: "高清"}, {isCurrect: false, info: "标清"}],
            from: "standin@js",
            m3u8: resp.body
        });
    },
    ffconcat: function (body) {
        return body;
    }
};
