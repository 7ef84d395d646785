/*
 * Stand-in for the ZK client engine, for the browser tests only: ZK's own engine is its maker's
 * and is not used. It offers what the zktc helper relies on: window.zk, zk.Widget.$, jq with the
 * @name and $id forms, zWatch.listen, zk.log, and widgets with uuid, id, className, widgetName,
 * parent, firstChild, lastChild, nextSibling, previousSibling, nChildren, $n, get, set,
 * setVisible, isVisible and focus, and the getters that the tests read. It builds the widgets
 * that the page describes. Each DOM event that a widget raises is posted to the server stand-in
 * ZkServer.java, one request at a time; the commands that it answers are applied, then the
 * onResponse watch fires.
 */
(function () {
	var widgets = {}, watches = {}, queue = [], sending = false, nextUuid = 0,
		dtid = 'dt' + Date.now() + Math.random().toString(36).substring(2);

	// class name: [widget name, tag, tag of the 'real' sub node or null, DOM event: ZK event]
	var classes = {
		'zul.wnd.Window': ['window', 'div', null, {}],
		'zul.wgt.Div': ['div', 'div', null, {dblclick: 'onDoubleClick', contextmenu: 'onRightClick'}],
		'zul.inp.Textbox': ['textbox', 'span', 'input', {change: 'onChange'}],
		'zul.wgt.Button': ['button', 'button', null, {click: 'onClick'}],
		'zul.wgt.Label': ['label', 'span', null, {}],
		'zul.sel.Select': ['listbox', 'select', null, {change: 'onSelect'}],
		'zul.wgt.Selectbox': ['selectbox', 'select', null, {change: 'onSelect'}]
	};

	function Widget(props) {
		for (var k in props)
			if (k != 'children')
				this[k] = props[k];
		this.widgetName = classes[this.className][0];
		this.uuid = 'zk_' + nextUuid++;
		this.nChildren = 0;
		this.visible = true;
		widgets[this.uuid] = this;
	}

	/** The widget of a uuid, or the one that owns an element, or null. */
	Widget.$ = function (n) {
		if (typeof n == 'string')
			return widgets[n] || null;
		for (; n; n = n.parentNode)
			if (n.id && widgets[n.id])
				return widgets[n.id];
		return null;
	};

	function cap(name) {
		return name.charAt(0).toUpperCase() + name.substring(1);
	}

	Widget.prototype = {
		$n: function (subId) {
			return document.getElementById(subId ? this.uuid + '-' + subId : this.uuid);
		},
		get: function (name) {
			var getter = this['get' + cap(name)];
			return getter ? getter.call(this) : this[name];
		},
		set: function (name, value) {
			var setter = this['set' + cap(name)];
			if (setter)
				setter.call(this, value);
			else {
				this[name] = value;
				redrawContent(this);
			}
		},
		getValue: function () {
			return this.value;
		},
		getLabel: function () {
			return this.label;
		},
		getMold: function () {
			return this.mold || 'default';
		},
		setVisible: function (visible) {
			this.visible = visible;
			this.$n().style.display = visible ? '' : 'none';
		},
		/** strict: its ancestors must be visible too. */
		isVisible: function (strict) {
			return this.visible && (!strict || !this.parent || this.parent.isVisible(true));
		},
		focus: function () {
			(this.$n('real') || this.$n()).focus();
			return true;
		}
	};

	function appendChild(parent, child) {
		child.parent = parent;
		child.previousSibling = parent.lastChild || null;
		if (parent.lastChild)
			parent.lastChild.nextSibling = child;
		else
			parent.firstChild = child;
		parent.lastChild = child;
		parent.nChildren++;
	}

	function redraw(w, parentNode) {
		var c = classes[w.className], n = document.createElement(c[1]);
		n.id = w.uuid;
		n.className = 'z-' + w.widgetName;
		n.setAttribute('data-zk-name', w.widgetName);
		if (w.id)
			n.setAttribute('data-zk-id', w.id);
		if (w.multiple)
			n.multiple = true;
		(w.items || []).forEach(function (item) {
			n.appendChild(new Option(item));
		});
		parentNode.appendChild(n);
		var real = n;
		if (c[2]) {
			real = n.appendChild(document.createElement(c[2]));
			real.id = w.uuid + '-real';
		}
		Object.keys(c[3]).forEach(function (domEvent) {
			real.addEventListener(domEvent, function (evt) {
				evt.preventDefault();
				evt.stopPropagation();
				fire(w, c[3][domEvent]);
			});
		});
		redrawContent(w);
		for (var child = w.firstChild; child; child = child.nextSibling)
			redraw(child, n);
	}

	function redrawContent(w) {
		var n = w.$n('real') || w.$n();
		if (n.tagName == 'INPUT')
			n.value = w.value == null ? '' : w.value;
		else if (w.widgetName == 'label')
			n.textContent = w.value == null ? '' : w.value;
		else if (w.widgetName == 'button')
			n.textContent = w.label == null ? '' : w.label;
	}

	/** Sends event name of widget w to the server, with what its DOM holds now. */
	function fire(w, name) {
		var n = w.$n('real') || w.$n(), data = '';
		if (n.tagName == 'INPUT')
			data = w.value = n.value;
		else if (n.tagName == 'SELECT')
			data = Array.prototype.filter.call(n.options, function (o) {
				return o.selected;
			}).map(function (o) {
				return o.index;
			}).join(',');
		queue.push({dtid: dtid, id: w.id || '', name: name, data: data});
		send();
	}

	function send() {
		if (sending || !queue.length)
			return;
		sending = true;
		fetch('zkau', {method: 'POST', body: new URLSearchParams(queue.shift())})
			.then(function (resp) {
				return resp.text();
			})
			.then(function (text) {
				text.split('\n').forEach(function (line) {
					var cmd = line.split('\t');
					if (cmd.length == 3)
						Widget.$(jq('$' + cmd[0])[0]).set(cmd[1], cmd[2]);
				});
				(watches.onResponse || []).forEach(function (l) {
					if (Array.isArray(l))
						l[1].call(l[0], {name: 'onResponse'});
					else
						l.onResponse({name: 'onResponse'});
				});
			})
			.finally(function () {
				sending = false;
				send();
			});
	}

	window.jq = function (selector) {
		var css = selector.replace(/@([\w-]+)/g, '[data-zk-name="$1"]')
			.replace(/\$([\w-]+)/g, '[data-zk-id="$1"]');
		return Array.prototype.slice.call(document.querySelectorAll(css));
	};

	window.zWatch = {
		/** Each value: an object with a method of the watch's name, or [object, function]. */
		listen: function (infs) {
			for (var name in infs)
				(watches[name] = watches[name] || []).push(infs[name]);
		}
	};

	function build(desc) {
		var w = new Widget(desc);
		(desc.children || []).forEach(function (child) {
			appendChild(w, build(child));
		});
		return w;
	}

	window.zk = {
		Widget: Widget,
		/** Writes the arguments as a line of the page's log area, textarea#zk_log. */
		log: function () {
			var area = document.getElementById('zk_log');
			if (!area) {
				area = document.createElement('textarea');
				area.id = 'zk_log';
				area.rows = 20;
				area.cols = 80;
				document.body.appendChild(area);
			}
			area.value += Array.prototype.join.call(arguments, ' ') + '\n';
		}
	};

	// The page describes its widgets in script#zk-page as {className, id, ..., children}.
	document.addEventListener('DOMContentLoaded', function () {
		redraw(build(JSON.parse(document.getElementById('zk-page').textContent)), document.body);
	});
})();
