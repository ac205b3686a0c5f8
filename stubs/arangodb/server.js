#!/usr/bin/env node
'use strict';
// A small in-memory stand-in for an ArangoDB server, used by the tests and the example because no
// ArangoDB server can be had here. It serves the HTTP API that arangodb-java-driver 6 calls with
// Protocol.HTTP_JSON (databases, collections, documents, indexes, ArangoSearch views, stream
// transactions, AQL cursors) and evaluates the AQL the library sends (aql.js). Nothing is canned:
// every answer is computed from the stored data and the request.
// Start: node stubs/arangodb/server.js [--port N]   (default 8529, listens on 127.0.0.1 only)

const http = require('node:http');
const { execute, ArangoError, compare, isObj } = require('./aql');

const dbs = new Map();
const transactions = new Map();
const cursors = new Map();
let idSeq = 1000;
let revSeq = 0;
const nextId = () => String(++idSeq);

const fail = (code, errorNum, message) => { throw new ArangoError(code, errorNum, message); };
const flag = (v, dflt = false) => (v === undefined || v === null ? dflt : v === true || v === 'true' || v === '1');
const NAME_RE = /^[a-zA-Z_][\w-]{0,255}$/;
const KEY_RE = /^[\w\-:.@()+,=;$!*'%]{1,254}$/;
const isId = (v) => typeof v === 'string' && /^[^/]+\/[^/]+$/.test(v);

// ---------------------------------------------------------------- databases and collections

function createDb(name) {
  const db = { name, id: nextId(), collections: new Map(), views: new Map() };
  dbs.set(name, db);
  return db;
}
createDb('_system');

function createCollection(db, body) {
  const name = body.name;
  if (typeof name !== 'string' || !NAME_RE.test(name)) fail(400, 1208, 'illegal name');
  if (db.collections.has(name) || db.views.has(name)) fail(409, 1207, 'duplicate name');
  const type = body.type === 3 ? 3 : 2;
  const coll = { name, id: nextId(), type, docs: new Map(), indexes: [] };
  coll.indexes.push({ id: `${name}/0`, type: 'primary', name: 'primary', fields: ['_key'], unique: true, sparse: false, selectivityEstimate: 1 });
  if (type === 3) {
    coll.indexes.push({ id: `${name}/2`, type: 'edge', name: 'edge', fields: ['_from', '_to'], unique: false, sparse: false, selectivityEstimate: 1 });
  }
  db.collections.set(name, coll);
  return coll;
}

function collection(db, name) {
  const coll = db.collections.get(name);
  if (!coll) fail(404, 1203, `collection or view not found: ${name}`);
  return coll;
}

const collectionInfo = (c) => ({
  id: c.id, name: c.name, type: c.type, status: 3, isSystem: c.name.startsWith('_'),
  globallyUniqueId: 'h' + c.id, waitForSync: false,
});

// ---------------------------------------------------------------- documents

const newRev = () => '_' + (Date.now() * 1000 + (++revSeq % 1000)).toString(36) + revSeq.toString(36);

// The stored form: system attributes first, user-supplied _id and _rev ignored.
function buildDoc(coll, key, attrs) {
  const doc = { _key: key, _id: `${coll.name}/${key}`, _rev: newRev() };
  for (const [k, v] of Object.entries(attrs)) if (k !== '_key' && k !== '_id' && k !== '_rev') doc[k] = v;
  if (coll.type === 3 && !(isId(doc._from) && isId(doc._to))) fail(400, 1233, 'edge attribute missing or invalid');
  return doc;
}

function mergePatch(old, patch, keepNull, mergeObjects) {
  const out = { ...old };
  for (const [k, v] of Object.entries(patch)) {
    if (v === null && !keepNull) delete out[k];
    else if (isObj(v) && mergeObjects && isObj(out[k])) out[k] = mergePatch(out[k], v, keepNull, mergeObjects);
    else out[k] = isObj(v) && !keepNull ? mergePatch({}, v, false, mergeObjects) : v;
  }
  return out;
}

const attrPath = (doc, field) => field.split('.').reduce((o, k) => (isObj(o) && k in o ? o[k] : null), doc);

function checkUnique(coll, doc, index = null) {
  for (const idx of index ? [index] : coll.indexes) {
    if (idx.type !== 'persistent' || !idx.unique) continue;
    const vals = idx.fields.map((f) => attrPath(doc, f));
    if (idx.sparse && vals.some((v) => v === null)) continue;
    for (const other of coll.docs.values()) {
      if (other._key !== doc._key && idx.fields.every((f, i) => compare(attrPath(other, f), vals[i]) === 0)) {
        fail(409, 1210, `unique constraint violated - in index ${idx.name} of type persistent over '${idx.fields.join(', ')}'; conflicting key: ${other._key}`);
      }
    }
  }
}

// Writes go through one write context: w.undo records [collection, key, previous] so a failed
// query or an aborted stream transaction can restore the previous state. A stream transaction also
// keeps the state before its first write of each document (trx.before): until it ends, other
// readers see that state, and another writer of the document gets a write-write conflict.
function put(w, coll, key, doc) {
  for (const other of transactions.values()) {
    if (other !== w.trx && other.status === 'running' && other.before.get(coll)?.has(key)) {
      fail(409, 1200, `write-write conflict; conflicting key: ${key}`);
    }
  }
  if (w.trx) {
    if (!w.trx.before.has(coll)) w.trx.before.set(coll, new Map());
    const before = w.trx.before.get(coll);
    if (!before.has(key)) before.set(key, coll.docs.get(key));
  }
  w.undo.push([coll, key, coll.docs.get(key)]);
  if (doc) coll.docs.set(key, doc);
  else coll.docs.delete(key);
}

function undo(list) {
  for (let i = list.length - 1; i >= 0; i--) {
    const [coll, key, prev] = list[i];
    if (prev) coll.docs.set(key, prev);
    else coll.docs.delete(key);
  }
}

// The documents of a collection as a reader in stream transaction trx (or none) sees them.
function visibleDocs(coll, trx) {
  let docs = coll.docs;
  for (const other of transactions.values()) {
    const before = other !== trx && other.status === 'running' ? other.before.get(coll) : undefined;
    if (!before) continue;
    if (docs === coll.docs) docs = new Map(docs);
    for (const [key, prev] of before) {
      if (prev) docs.set(key, prev);
      else docs.delete(key);
    }
  }
  return docs;
}

function makeOps(w) {
  const guard = (coll) => {
    if (w.trx && !w.trx.collections.has(coll.name)) fail(400, 1652, `unregistered collection used in transaction: ${coll.name}`);
  };
  const existing = (coll, key) => visibleDocs(coll, w.trx).get(key) || fail(404, 1202, 'document not found');
  const ops = {
    insert(coll, input, opts = {}) {
      guard(coll);
      if (!isObj(input)) fail(400, 1227, 'invalid document type');
      const key = input._key; // the library always sends a key
      if (typeof key !== 'string' || !KEY_RE.test(key)) fail(400, 1221, 'illegal document key');
      if (coll.docs.has(key)) {
        if (flag(opts.overwrite)) return ops.replace(coll, key, input);
        fail(409, 1210, `unique constraint violated - in index primary of type primary over '_key'; conflicting key: ${key}`);
      }
      const doc = buildDoc(coll, key, input);
      checkUnique(coll, doc);
      put(w, coll, key, doc);
      return { doc, old: null };
    },
    update(coll, key, patch, opts = {}) {
      guard(coll);
      const old = existing(coll, key);
      if (!isObj(patch)) fail(400, 1227, 'invalid document type');
      const doc = buildDoc(coll, key, mergePatch(old, patch, flag(opts.keepNull, true), flag(opts.mergeObjects, true)));
      checkUnique(coll, doc);
      put(w, coll, key, doc);
      return { doc, old };
    },
    replace(coll, key, input) {
      guard(coll);
      const old = existing(coll, key);
      if (!isObj(input)) fail(400, 1227, 'invalid document type');
      const doc = buildDoc(coll, key, input);
      checkUnique(coll, doc);
      put(w, coll, key, doc);
      return { doc, old };
    },
    remove(coll, key) {
      guard(coll);
      const old = existing(coll, key);
      put(w, coll, key, null);
      return { doc: null, old };
    },
  };
  return ops;
}

// The stream transaction a request belongs to, or null; unknown or finished ids give 1655.
function requestTrx(req, db, bodyId) {
  const id = req.headers['x-arango-trx-id'] || bodyId;
  if (!id) return null;
  const trx = transactions.get(String(id));
  if (!trx || trx.status !== 'running' || trx.db !== db) fail(404, 1655, `transaction '${id}' not found`);
  return trx;
}

// Runs fn(ops) in a write context; on success the writes join the transaction, if any.
function write(trx, fn) {
  const w = { trx, undo: [] };
  const result = fn(makeOps(w));
  if (w.trx) w.trx.undo.push(...w.undo);
  return result;
}

function writeAnswer(res, q) {
  if (flag(q.silent)) return {};
  const doc = res.doc || res.old;
  const out = { _id: doc._id, _key: doc._key, _rev: doc._rev };
  if (res.old && res.doc) out._oldRev = res.old._rev;
  if (flag(q.returnNew) && res.doc) out.new = res.doc;
  if (flag(q.returnOld) && res.old) out.old = res.old;
  return out;
}

const errorItem = (e) => ({ error: true, errorNum: e.errorNum, errorMessage: e.message, code: e.code });

// Single document: [status, body]; array: one answer or error object per item.
function documentWrite(req, db, coll, q, body, fn) {
  const status = flag(q.waitForSync) ? 201 : 202;
  const trx = requestTrx(req, db);
  if (!Array.isArray(body)) return [status, writeAnswer(write(trx, (ops) => fn(ops, body)), q)];
  const errors = {};
  const items = body.map((item) => {
    try {
      return writeAnswer(write(trx, (ops) => fn(ops, item)), q);
    } catch (e) {
      if (!(e instanceof ArangoError)) throw e;
      errors[e.errorNum] = (errors[e.errorNum] || 0) + 1;
      return errorItem(e);
    }
  });
  const headers = Object.keys(errors).length ? { 'X-Arango-Error-Codes': JSON.stringify(errors) } : {};
  return [status, items, headers];
}

function itemKey(item) {
  if (typeof item === 'string') return item;
  if (isObj(item) && typeof item._key === 'string') return item._key;
  if (isObj(item) && isId(item._id)) return item._id.split('/')[1];
  return fail(400, 1226, 'missing document key');
}

function documents(req, db, method, [name, key], q, body) {
  const coll = collection(db, name);
  const opts = { keepNull: q.keepNull, mergeObjects: q.mergeObjects, overwrite: q.overwrite };
  if (key === undefined) {
    if (!Array.isArray(body) && !(method === 'POST' && isObj(body))) fail(400, 600, 'expecting an array or object');
    switch (method) {
      case 'POST': return documentWrite(req, db, coll, q, body, (ops, item) => ops.insert(coll, item, opts));
      case 'PATCH': return documentWrite(req, db, coll, q, body, (ops, item) => ops.update(coll, itemKey(item), item, opts));
      case 'DELETE': return documentWrite(req, db, coll, q, body, (ops, item) => ops.remove(coll, itemKey(item)));
      default: return fail(405, 405, 'method not supported');
    }
  }
  switch (method) {
    case 'GET': case 'HEAD': {
      const doc = visibleDocs(coll, requestTrx(req, db)).get(key) || fail(404, 1202, 'document not found');
      return [200, doc, { Etag: `"${doc._rev}"` }];
    }
    case 'DELETE': return documentWrite(req, db, coll, q, key, (ops) => ops.remove(coll, key));
    default: return fail(405, 405, 'method not supported');
  }
}

function collections(req, db, method, [name, sub], body) {
  if (method === 'POST' && name === undefined) return [200, collectionInfo(createCollection(db, body || {}))];
  const coll = collection(db, name);
  if (method === 'GET' && sub === undefined) return [200, collectionInfo(coll)];
  if (method === 'GET' && sub === 'count') {
    return [200, { ...collectionInfo(coll), count: visibleDocs(coll, requestTrx(req, db)).size }];
  }
  if (method === 'PUT' && sub === 'truncate') {
    write(requestTrx(req, db), (ops) => [...coll.docs.keys()].forEach((k) => ops.remove(coll, k)));
    return [200, collectionInfo(coll)];
  }
  return fail(404, 404, 'unknown path');
}

// ---------------------------------------------------------------- indexes

function indexes(db, method, parts, q, body) {
  if (method === 'GET' && parts.length === 0) {
    const coll = collection(db, q.collection);
    return [200, { indexes: coll.indexes, identifiers: Object.fromEntries(coll.indexes.map((i) => [i.id, i])) }];
  }
  if (method === 'POST' && parts.length === 0) return ensureIndex(collection(db, q.collection), body || {});
  const coll = collection(db, parts[0]);
  const index = coll.indexes.find((i) => i.id === `${parts[0]}/${parts[1]}` || i.name === parts[1]) || fail(404, 1212, 'index not found');
  if (method === 'GET') return [200, index];
  if (method === 'DELETE') {
    if (index.type === 'primary' || index.type === 'edge') fail(403, 1232, 'cannot drop this index');
    coll.indexes = coll.indexes.filter((i) => i !== index);
    return [200, { id: index.id }];
  }
  return fail(405, 405, 'method not supported');
}

function ensureIndex(coll, body) {
  const type = body.type;
  if (type !== 'persistent' && type !== 'ttl') fail(400, 10, `index type '${body.type}' is not supported`);
  const fields = body.fields;
  if (!Array.isArray(fields) || fields.length === 0 || fields.some((f) => typeof f !== 'string')) fail(400, 10, 'invalid index fields');
  if (type === 'ttl' && (fields.length !== 1 || typeof body.expireAfter !== 'number')) fail(400, 10, 'invalid ttl index definition');
  const unique = type === 'persistent' && flag(body.unique), sparse = type === 'ttl' || flag(body.sparse);
  const same = coll.indexes.find((i) => i.type === type && i.fields.join('\0') === fields.join('\0')
    && i.unique === unique && i.sparse === sparse && (type !== 'ttl' || i.expireAfter === body.expireAfter));
  if (same) return [200, { ...same, isNewlyCreated: false }];
  if (type === 'ttl' && coll.indexes.some((i) => i.type === 'ttl')) fail(400, 10, 'there can only be one ttl index per collection');
  const id = nextId();
  const index = { id: `${coll.name}/${id}`, type, name: body.name || `idx_${id}`, fields, unique, sparse, selectivityEstimate: 1 };
  if (type === 'ttl') index.expireAfter = body.expireAfter;
  else Object.assign(index, { deduplicate: true, estimates: true, cacheEnabled: false });
  for (const doc of coll.docs.values()) checkUnique(coll, doc, index);
  coll.indexes.push(index);
  return [201, { ...index, isNewlyCreated: true }];
}

// ---------------------------------------------------------------- views

function normalizeLinks(db, links, base = {}) {
  const out = { ...base };
  for (const [name, link] of Object.entries(links || {})) {
    if (link === null) { delete out[name]; continue; }
    collection(db, name);
    out[name] = {
      analyzers: Array.isArray(link.analyzers) && link.analyzers.length ? link.analyzers : ['identity'],
      fields: link.fields || {},
      includeAllFields: flag(link.includeAllFields),
      storeValues: link.storeValues || 'none',
      trackListPositions: flag(link.trackListPositions),
    };
  }
  return out;
}

const viewInfo = (v) => ({ id: v.id, name: v.name, type: 'arangosearch', globallyUniqueId: 'h' + v.id });
// What the view holds; the driver reads storedValues as an array, and these views store none.
const viewProperties = (v) => ({ ...viewInfo(v), primarySort: v.primarySort, storedValues: [], links: v.links });

function views(db, method, [name, sub], body) {
  if (method === 'POST' && name === undefined) {
    body = body || {};
    if (typeof body.name !== 'string' || !NAME_RE.test(body.name)) fail(400, 1208, 'illegal name');
    if (body.type !== 'arangosearch') fail(400, 10, `invalid view type '${body.type}'`);
    if (db.collections.has(body.name) || db.views.has(body.name)) fail(409, 1207, 'duplicate name');
    const view = {
      id: nextId(), name: body.name, links: normalizeLinks(db, body.links),
      primarySort: (body.primarySort || []).map((p) => ({ field: p.field, asc: p.asc === undefined ? p.direction !== 'desc' : !!p.asc })),
    };
    db.views.set(view.name, view);
    return [201, viewProperties(view)];
  }
  const view = db.views.get(name) || fail(404, 1203, `collection or view not found: ${name}`);
  if (sub === undefined && method === 'GET') return [200, viewInfo(view)];
  if (sub === undefined && method === 'DELETE') {
    db.views.delete(name);
    return [200, { result: true }];
  }
  if (sub === 'properties') {
    if (method === 'PATCH') view.links = normalizeLinks(db, (body || {}).links, view.links);
    else if (method !== 'GET') fail(405, 405, 'method not supported');
    return [200, viewProperties(view)];
  }
  return fail(404, 404, 'unknown path');
}

// ---------------------------------------------------------------- stream transactions

function transactionApi(db, method, [id], body) {
  if (method === 'POST' && id === 'begin') {
    const c = (body || {}).collections || {};
    const list = (v) => (v === undefined || v === null ? [] : [].concat(v));
    [...list(c.read), ...list(c.write), ...list(c.exclusive)].forEach((name) => collection(db, name));
    const trx = { id: nextId(), db, status: 'running', collections: new Set([...list(c.write), ...list(c.exclusive)]), undo: [], before: new Map() };
    transactions.set(trx.id, trx);
    return [201, { result: { id: trx.id, status: trx.status } }];
  }
  if (method === 'GET' && id === undefined) {
    const running = [...transactions.values()].filter((t) => t.db === db && t.status === 'running');
    return [200, { transactions: running.map((t) => ({ id: t.id, state: t.status })) }];
  }
  const trx = transactions.get(id);
  if (!trx || trx.db !== db) fail(404, 1655, `transaction '${id}' not found`);
  if (method === 'PUT' || method === 'DELETE') {
    const target = method === 'PUT' ? 'committed' : 'aborted';
    if (trx.status !== 'running' && trx.status !== target) fail(409, 1653, `transaction is already ${trx.status}`);
    if (trx.status === 'running' && target === 'aborted') undo(trx.undo);
    trx.status = target;
    trx.undo = [];
    trx.before = new Map();
  } else if (method !== 'GET') fail(405, 405, 'method not supported');
  return [200, { result: { id: trx.id, status: trx.status } }];
}

// ---------------------------------------------------------------- cursors

function queryEnv(db, w) {
  return {
    exists: (name) => db.collections.has(name) || db.views.has(name),
    collection: (name) => collection(db, name),
    view: (name) => db.views.get(name) || null,
    docsOf: (name) => {
      const view = db.views.get(name);
      const names = view ? Object.keys(view.links) : [name];
      return names.flatMap((n) => {
        const coll = view ? db.collections.get(n) : collection(db, n);
        return coll ? [...visibleDocs(coll, w.trx).values()] : [];
      });
    },
    document: (coll, key) => (db.collections.has(coll) ? visibleDocs(db.collections.get(coll), w.trx).get(key) ?? null : null),
    docs: (coll) => visibleDocs(coll, w.trx),
    ops: makeOps(w),
  };
}

function nextBatch(cursor, code) {
  const result = cursor.rows.slice(cursor.pos, cursor.pos + cursor.batchSize);
  cursor.pos += result.length;
  const hasMore = cursor.pos < cursor.rows.length;
  if (hasMore) cursors.set(cursor.id, cursor);
  else cursors.delete(cursor.id);
  const answer = { result, hasMore, cached: false, extra: cursor.extra, error: false, code };
  if (hasMore) answer.id = cursor.id;
  if (cursor.count !== undefined) answer.count = cursor.count;
  return [code, answer];
}

function cursorApi(req, db, method, [id], body) {
  if (method === 'POST' && id === undefined) {
    body = body || {};
    if (typeof body.query !== 'string' || !body.query.trim()) fail(400, 1502, 'query is empty');
    const started = process.hrtime.bigint();
    const w = { trx: requestTrx(req, db, body.streamTransactionId), undo: [] };
    let out;
    try {
      out = execute(body.query, body.bindVars, queryEnv(db, w));
    } catch (e) {
      undo(w.undo);
      throw e;
    }
    if (w.trx) w.trx.undo.push(...w.undo);
    const stats = { ...out.stats, httpRequests: 0, executionTime: Number(process.hrtime.bigint() - started) / 1e9, peakMemoryUsage: 0 };
    if (flag((body.options || {}).fullCount)) stats.fullCount = out.fullCount;
    const cursor = {
      id: nextId(), rows: out.result, pos: 0, batchSize: body.batchSize > 0 ? body.batchSize : 1000,
      extra: { warnings: out.warnings, stats }, count: flag(body.count) ? out.result.length : undefined,
    };
    return nextBatch(cursor, 201);
  }
  const cursor = cursors.get(id) || fail(404, 1600, 'cursor not found');
  if (method === 'DELETE') {
    cursors.delete(id);
    return [202, { id }];
  }
  if (method === 'POST' || method === 'PUT') return nextBatch(cursor, 200);
  return fail(405, 405, 'method not supported');
}

// ---------------------------------------------------------------- HTTP

function databaseApi(db, method, [sub], body) {
  if (method === 'GET' && sub === 'current') {
    return [200, { result: { name: db.name, id: db.id, path: '', isSystem: db.name === '_system' } }];
  }
  if (method === 'POST' && sub === undefined) {
    if (db.name !== '_system') fail(403, 1230, 'operation only allowed in system database');
    const name = (body || {}).name;
    if (typeof name !== 'string' || !NAME_RE.test(name)) fail(400, 1229, 'database name invalid');
    if (dbs.has(name)) fail(409, 1207, 'duplicate database name');
    createDb(name);
    return [201, { result: true }];
  }
  return fail(404, 404, 'unknown path');
}

function route(req, body) {
  const url = new URL(req.url, 'http://localhost');
  let parts = url.pathname.split('/').filter(Boolean).map(decodeURIComponent);
  let dbName = '_system';
  if (parts[0] === '_db') {
    dbName = parts[1];
    parts = parts.slice(2);
  }
  const q = Object.fromEntries(url.searchParams);
  const method = req.method;
  if (parts[0] !== '_api') return fail(404, 404, 'unknown path');
  if (parts[1] === 'version') return [200, { server: 'arango', version: '3.11.0', license: 'community' }];
  const db = dbs.get(dbName) || fail(404, 1228, 'database not found');
  const rest = parts.slice(2);
  switch (parts[1]) {
    case 'database': return databaseApi(db, method, rest, body);
    case 'collection': return collections(req, db, method, rest, body);
    case 'document': return documents(req, db, method, rest, q, body);
    case 'index': return indexes(db, method, rest, q, body);
    case 'view': return views(db, method, rest, body);
    case 'transaction': return transactionApi(db, method, rest, body);
    case 'cursor': return cursorApi(req, db, method, rest, body);
    default: return fail(404, 404, 'unknown path');
  }
}

function handle(req, res) {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    let status, answer, headers = {};
    try {
      const text = Buffer.concat(chunks).toString('utf8');
      let body;
      if (text.trim()) {
        try { body = JSON.parse(text); } catch (e) { fail(400, 600, `invalid JSON body: ${e.message}`); }
      }
      [status, answer, headers = {}] = route(req, body);
      if (isObj(answer) && !Array.isArray(answer) && !('error' in answer) && !('_key' in answer)) {
        answer = { error: false, code: status, ...answer };
      }
    } catch (e) {
      if (!(e instanceof ArangoError)) console.error(e);
      status = e instanceof ArangoError ? e.code : 500;
      answer = { error: true, code: status, errorNum: e instanceof ArangoError ? e.errorNum : 4, errorMessage: e.message };
    }
    const payload = req.method === 'HEAD' ? '' : JSON.stringify(answer);
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(payload), Server: 'ArangoDB', ...headers });
    res.end(payload);
  });
}

const portArg = process.argv.indexOf('--port');
const port = portArg > 0 ? Number(process.argv[portArg + 1]) : 8529;
const server = http.createServer(handle);
server.keepAliveTimeout = 300000; // as ArangoDB; the driver pools connections
server.listen(port, '127.0.0.1', () => console.log(`listening on ${server.address().port}`));
