/*
 * The zktc client helper. WidgetDriverImpl injects it once window.zk exists; driver calls run as
 * zktc.FN.apply(zktc, arguments), widget calls as zktc.wgts.FN(gadgetId, ...). A gadget id is the
 * widget's uuid. It uses ZK's documented client API only.
 */
(function () {
	function wgt(gid) {
		return zk.Widget.$(gid);
	}

	function gadgetId(w) {
		return w ? w.uuid : null;
	}

	function orNull(v) {
		return v === undefined ? null : v;
	}

	function indent(level) {
		return new Array(level + 1).join('  ');
	}

	/** The tag form of WidgetImpl.dumpWidget. */
	function dumpWidget(w, level) {
		var idt = indent(level), nm = w.widgetName, s = idt + '<' + nm + ' uuid="' + w.uuid + '"',
			value = w.get('value'), label = w.get('label'), text = w.get('text'), children = '';
		if (w.id)
			s += ' id="' + w.id + '"';
		if (value != null)
			s += ' value="' + value + '"';
		if (label != null)
			s += ' label="' + label + '"';
		if (text != null && text !== label)
			s += ' text="' + text + '"';
		for (var c = w.firstChild; c; c = c.nextSibling)
			children += dumpWidget(c, level + 1);
		return s + (children ? '>\n' + children + idt + '</' + nm + '>\n' : ' />\n');
	}

	/** The tag form of WidgetImpl.dumpDom. */
	function dumpDom(n, level) {
		var idt = indent(level), nm = n.tagName.toLowerCase(), s = idt + '<' + nm, children = '';
		if (nm == 'label')
			return idt + n.innerText + '\n';
		s += ' id="' + n.id + '"';
		['class', 'style'].forEach(function (attr) {
			var v = n.getAttribute(attr);
			if (v && v.trim())
				s += ' ' + attr + '="' + v + '"';
		});
		for (var i = 0; i < n.children.length; i++)
			children += dumpDom(n.children[i], level + 1);
		return s + (children ? '>\n' + children + idt + '</' + nm + '>\n' : ' />\n');
	}

	function act(gid, fn) {
		var tid = zktc.tripId;
		fn(wgt(gid));
		return tid;
	}

	function mouse(gid, type) {
		return act(gid, function (w) {
			w.$n().dispatchEvent(new MouseEvent(type, {bubbles: true, cancelable: true, view: window,
				button: type == 'contextmenu' ? 2 : 0}));
		});
	}

	var zktc = window.zktc = {
		/** The server responses that the page has processed since the helper came. */
		tripId: 0,
		onResponse: function () {
			this.tripId++;
		},
		getTripId: function () {
			return this.tripId;
		},
		findElement: function (selector) {
			return orNull(jq(selector)[0]);
		},
		findElements: function (selector) {
			return Array.prototype.slice.call(jq(selector));
		},
		findWidget: function (selector, strict) {
			return orNull(this.findWidgets(selector, strict)[0]);
		},
		/** strict: only a widget's own node counts, else the widget that owns a matched element. */
		findWidgets: function (selector, strict) {
			var found = jq(selector), r = [];
			for (var i = 0; i < found.length; i++) {
				var w = zk.Widget.$(found[i]);
				if (w && (!strict || w.$n() == found[i]) && r.indexOf(w.uuid) < 0)
					r.push(w.uuid);
			}
			return r;
		},
		getChildrenElement: function (n) {
			return Array.prototype.slice.call(n.children);
		},
		wgts: {
			getDom: function (gid) {
				return wgt(gid).$n();
			},
			getRealElement: function (gid) {
				var w = wgt(gid);
				return w.$n('real') || w.$n();
			},
			getId: function (gid) {
				return wgt(gid).id || null;
			},
			getAttribute: function (gid, name) {
				return orNull(wgt(gid).get(name));
			},
			setAttribute: function (gid, name, value) {
				wgt(gid).set(name, value);
			},
			callFunction: function (gid, name) {
				var w = wgt(gid);
				return orNull(w[name].apply(w, Array.prototype.slice.call(arguments, 2)));
			},
			/** Height 0 or 1: the parent; else the height-th ancestor. */
			getParent: function (gid, height) {
				var w = wgt(gid).parent;
				for (var i = 1; w && i < height; i++)
					w = w.parent;
				return gadgetId(w);
			},
			getChildren: function (gid) {
				var r = [];
				for (var w = wgt(gid).firstChild; w; w = w.nextSibling)
					r.push(w.uuid);
				return r;
			},
			getWidgetAttribute: function (gid, name) {
				return gadgetId(wgt(gid)[name]);
			},
			doHide: function (gid) {
				return act(gid, function (w) {
					w.setVisible(false);
				});
			},
			doShow: function (gid) {
				return act(gid, function (w) {
					w.setVisible(true);
				});
			},
			doDoubleClick: function (gid) {
				return mouse(gid, 'dblclick');
			},
			doRightClick: function (gid) {
				return mouse(gid, 'contextmenu');
			},
			doFocus: function (gid, timeout) {
				return act(gid, function (w) {
					w.focus(timeout);
				});
			},
			/** Writes the widget tree, or with dom the DOM tree, under the widget with zk.log. */
			dump: function (gid, dom) {
				var w = wgt(gid);
				zk.log(dom ? dumpDom(w.$n(), 0) : dumpWidget(w, 0));
			}
		}
	};
	zWatch.listen({onResponse: zktc});
})();
