// The query script of the stand-in server: JSUtil.query runs it for every douban/* path. It reads the
// server's data files through android.httpResp and answers in the API's envelope {code, message, body}.
var BASE = "__BASE__";

function load(name) {
    var resp = JSON.parse(android.httpResp(JSON.stringify({url: BASE + "data/douban/" + name})));
    if (resp.code != 200) {
        throw new Error("cannot load " + name);
    }
    return JSON.parse(resp.body);
}

function envelope(code, message, body) {
    return JSON.stringify({code: code, message: message, body: body});
}

function page(list, params) {
    var start = parseInt(params.start || "0", 10);
    var count = parseInt(params.count || "20", 10);
    return list.slice(start, start + count);
}

function values(map) {
    var list = [];
    for (var key in map) {
        list.push(map[key]);
    }
    return list;
}

function brief(s) {
    return {id: s.id, title: s.title, year: s.year, pic: s.pic, cover: {url: s.pic.normal}, rating: s.rating,
        directors: s.directors, actors: s.actors};
}

function names(people) {
    return people.map(function (p) { return p.name; });
}

function listed(s) {
    return {id: s.id, title: s.title, cover: {url: s.pic.normal}, rating: s.rating,
        directors: names(s.directors), actors: names(s.actors)};
}

// The collections and the topics: each entry lists its subjects' ids.
function entries(name, params) {
    var subjects = load("subjects.json");
    return page(load(name), params).map(function (e) {
        return {id: e.id, title: e.title, description: e.description, cover: {url: subject(subjects, e.subjects[0]).pic.normal}};
    });
}

function members(name, params) {
    var subjects = load("subjects.json");
    var entry = load(name).filter(function (e) { return e.id == params.id; })[0];
    if (!entry) {
        throw new NotFound("未找到该条目");
    }
    return page(entry.subjects, params).map(function (id) { return listed(subject(subjects, id)); });
}

function byDesc(field) {
    return function (a, b) { return field(b) - field(a); };
}

var ORDERS = {
    T: byDesc(function (s) { return s.rating.count; }),
    S: byDesc(function (s) { return s.rating.value; }),
    R: byDesc(function (s) { return parseInt(s.year, 10); })
};

function NotFound(message) {
    this.message = message;
}

function subject(subjects, id) {
    if (!subjects[id]) {
        throw new NotFound("未找到该条目");
    }
    return subjects[id];
}

var handlers = {
    "/douban/douban_index": function (params) {
        var subjects = load("subjects.json");
        return load("index.json")[params.type || "movie"].map(function (section) {
            var items = section.items.map(function (id) {
                var s = subject(subjects, id);
                return section.type == 1 ? brief(s) : {type: s.is_tv ? "tv" : "movie", id: s.id, title: s.title,
                    pic: s.pic, rating: s.rating, directors: s.directors, actors: s.actors,
                    recommended_reason: s.recommended_reason};
            });
            if (section.review) {
                items.push({type: "review", id: section.review, title: subject(subjects, section.review).title});
            }
            return {type: section.type, name: section.name, sub_desc: section.sub_desc, uri: section.uri, items: items};
        });
    },
    "/douban/douban_info": function (params) {
        return subject(load("subjects.json"), params.id);
    },
    "/douban/recommendations": function (params) {
        var subjects = load("subjects.json");
        var self = subject(subjects, params.id);
        return values(subjects).filter(function (s) {
            return s.id != self.id && s.is_tv == self.is_tv;
        }).map(brief);
    },
    "/douban/interests": function (params) {
        var list = (load("interests.json")[params.id] || []).slice();
        if (params.sort != "latest") {
            list.sort(byDesc(function (i) { return i.vote_count; }));
        } else {
            list.sort(function (a, b) { return a.create_time < b.create_time ? 1 : -1; });
        }
        return {total: list.length, interests: page(list, params)};
    },
    "/douban/reviews": function (params) {
        var list = (load("reviews.json")[params.id] || []).slice();
        if (params.sort != "latest") {
            list.sort(byDesc(function (r) { return r.useful_count; }));
        }
        return {total: list.length, reviews: page(list, params)};
    },
    "/douban/douban_more_list": function (params) {
        var type = params.type || "hot";
        var list = values(load("subjects.json")).filter(function (s) {
            return type == "hot" || (type == "tv") == s.is_tv;
        }).sort(ORDERS.T);
        return page(list, params).map(listed);
    },
    "/douban/search": function (params) {
        var key = params.key || "";
        var list = values(load("subjects.json")).filter(function (s) {
            return key.length > 0 && s.title.indexOf(key) >= 0;
        });
        return {total: list.length, subjects: page(list, params).map(brief)};
    },
    "/douban/filter": function (params) {
        var terms = (params.q || "").split(",").filter(function (t) { return t.length > 0; });
        var list = values(load("subjects.json")).filter(function (s) {
            var labels = s.countries.concat(s.genres, s.tags, [s.is_tv ? "电视剧" : "电影"]);
            return terms.every(function (t) { return labels.indexOf(t) >= 0; });
        }).sort(ORDERS[params.sort] || ORDERS.T);
        return page(list, params).map(brief);
    },
    "/douban/collections": function (params) {
        return entries("collections.json", params);
    },
    "/douban/collection": function (params) {
        return members("collections.json", params);
    },
    "/douban/topics": function (params) {
        return entries("topics.json", params);
    },
    "/douban/topic": function (params) {
        return members("topics.json", params);
    }
};

var js_android = {
    query: function (path, params) {
        var handler = handlers[path];
        if (!handler) {
            return envelope(404, "unknown path " + path, null);
        }
        try {
            return envelope(0, "", handler(JSON.parse(params)));
        } catch (e) {
            if (e instanceof NotFound) {
                return envelope(404, e.message, null);
            }
            throw e;
        }
    }
};
