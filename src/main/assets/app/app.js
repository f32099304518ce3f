// Shared by the app's pages: they call the Java bridge jsObj and show what it answers.
function $(id) { return document.getElementById(id); }

// Follows an address that a bridge call returned; "" or null keeps the page.
function go(url) { if (url) location.href = url; }

function read(text) { try { return JSON.parse(text) || {}; } catch (e) { return {}; } }

function cell(tr, tag, text) {
  var c = document.createElement(tag);
  c.textContent = typeof text == "object" ? JSON.stringify(text) : text;
  tr.appendChild(c);
  return c;
}

// Shows a JSON answer in the element id: a list's rows as a table, with a button per action
// ([label, function (row)]) on each row; any other answer as its fields. Returns the answer.
function show(id, text, actions) {
  var data = read(text), t = document.createElement("table");
  if (data.rows) {
    data.rows.forEach(function (row, i) {
      var keys = Object.keys(row), tr;
      if (i == 0) { tr = t.insertRow(); keys.forEach(function (k) { cell(tr, "th", k); }); }
      tr = t.insertRow();
      keys.forEach(function (k) { cell(tr, "td", row[k]); });
      (actions || []).forEach(function (a) {
        cell(tr, "td", "").appendChild(button(a[0], function () { a[1](row); }));
      });
    });
    if (!data.rows.length) cell(t.insertRow(), "td", "None");
  } else {
    Object.keys(data).forEach(function (k) { var tr = t.insertRow(); cell(tr, "th", k); cell(tr, "td", data[k]); });
  }
  $(id).innerHTML = "";
  $(id).appendChild(t);
  return data;
}

// Shows an answer's fields in the element id, but its picture field in the image img.
function showPicture(id, text, field, img) {
  var data = read(text);
  $(img).src = data[field] || "";
  delete data[field];
  show(id, JSON.stringify(data));
}

function button(label, onclick) {
  var b = document.createElement("button");
  b.textContent = label;
  b.onclick = onclick;
  return b;
}

// Fills the select id with the rows of a list answer: each row's name, and value (default: its id).
function fill(id, text, value) {
  var select = $(id);
  select.innerHTML = "";
  (read(text).rows || []).forEach(function (row) { select.add(new Option(row.name, row[value || "id"])); });
}

// Shows the list answer list(start) in the element id, 20 rows a page; load(start) turns the page.
function pager(id, list, actions) {
  var pages = { offset: 0, total: 0 };
  pages.load = function (start) {
    if (start < 0 || (start > 0 && start >= pages.total)) return;
    pages.offset = start;
    pages.total = show(id, list(start), actions).total || 0;
  };
  pages.load(0);
  return pages;
}
