'use strict';
// AQL parser and evaluator for the ArangoDB stand-in (server.js). It covers the statements,
// operators and functions the library sends; everything is computed from the stored data.

class ArangoError extends Error {
  constructor(code, errorNum, message) {
    super(message);
    this.code = code;
    this.errorNum = errorNum;
  }
}

// ---------------------------------------------------------------- values

const COLLATOR = new Intl.Collator('en');
const isObj = (v) => v !== null && typeof v === 'object' && !Array.isArray(v);
const own = (o, k) => Object.prototype.hasOwnProperty.call(o, k);
const get = (o, k) => (isObj(o) && own(o, k) ? o[k] : null);

function rank(v) {
  if (v === null || v === undefined) return 0;
  switch (typeof v) {
    case 'boolean': return 1;
    case 'number': return 2;
    case 'string': return 3;
    default: return Array.isArray(v) ? 4 : 5;
  }
}

// AQL order: null < bool < number < string < array < object, no conversion between types.
function compare(a, b) {
  const ra = rank(a), rb = rank(b);
  if (ra !== rb) return ra < rb ? -1 : 1;
  switch (ra) {
    case 0: return 0;
    case 1: case 2: return a < b ? -1 : a > b ? 1 : 0;
    case 3: return Math.sign(COLLATOR.compare(a, b)) || (a < b ? -1 : a > b ? 1 : 0);
    case 4: {
      for (let i = 0; i < Math.max(a.length, b.length); i++) {
        const c = compare(a[i] ?? null, b[i] ?? null);
        if (c) return c;
      }
      return 0;
    }
    default: {
      const keys = [...new Set([...Object.keys(a), ...Object.keys(b)])].sort();
      for (const k of keys) {
        const c = compare(a[k] ?? null, b[k] ?? null);
        if (c) return c;
      }
      return 0;
    }
  }
}

const equal = (a, b) => compare(a, b) === 0;

function truthy(v) {
  if (v === null || v === undefined) return false;
  if (typeof v === 'boolean') return v;
  if (typeof v === 'number') return v !== 0;
  if (typeof v === 'string') return v !== '';
  return true;
}

function toStr(v) {
  if (v === null || v === undefined) return '';
  if (typeof v === 'string') return v;
  if (typeof v === 'number' || typeof v === 'boolean') return String(v);
  return JSON.stringify(v);
}

function toNum(v) {
  if (v === null || v === undefined) return 0;
  if (typeof v === 'boolean') return v ? 1 : 0;
  if (typeof v === 'number') return v;
  if (typeof v === 'string') {
    const n = v.trim() === '' ? 0 : Number(v);
    return Number.isFinite(n) ? n : 0;
  }
  if (Array.isArray(v)) return v.length === 0 ? 0 : v.length === 1 ? toNum(v[0]) : 0;
  return 0;
}

// Canonical text of a value, for DISTINCT.
function canon(v) {
  if (v === null || v === undefined) return 'null';
  if (Array.isArray(v)) return '[' + v.map(canon).join(',') + ']';
  if (isObj(v)) return '{' + Object.keys(v).sort().map((k) => JSON.stringify(k) + ':' + canon(v[k])).join(',') + '}';
  return JSON.stringify(v);
}

function like(value, pattern) {
  let re = '';
  for (let i = 0; i < pattern.length; i++) {
    const c = pattern[i];
    if (c === '\\' && i + 1 < pattern.length) re += escapeRe(pattern[++i]);
    else if (c === '%') re += '[\\s\\S]*';
    else if (c === '_') re += '[\\s\\S]';
    else re += escapeRe(c);
  }
  return new RegExp('^' + re + '$', 'u').test(value);
}
const escapeRe = (s) => s.replace(/[.*+?^${}()|[\]\\\/-]/g, '\\$&');

// Analyzers: identity keeps the whole string; text_* lower-case, drop accents, split into words.
function analyze(analyzer, s) {
  if (typeof s !== 'string') return [];
  if (analyzer === 'identity') return [s];
  if (analyzer === 'text_en' || analyzer === 'text_ru') {
    return s.normalize('NFD').replace(/\p{M}/gu, '').toLowerCase().match(/[\p{L}\p{N}_]+/gu) || [];
  }
  throw new ArangoError(404, 1202, `analyzer '${analyzer}' not found`);
}

// ---------------------------------------------------------------- lexer

function parseError(q, pos, what) {
  const before = q.slice(0, pos).split('\n');
  const near = q.slice(pos, pos + 30);
  return new ArangoError(400, 1501,
    `AQL: syntax error, unexpected ${what} near '${near}' at position ${before.length}:${before[before.length - 1].length + 1} (while parsing)`);
}

const OPS = ['==', '!=', '<=', '>=', '&&', '||', '..', '<', '>', '=', '!', ':', '.', ',', '(', ')', '[', ']', '{', '}'];
const ESCAPES = { n: '\n', r: '\r', t: '\t', b: '\b', f: '\f' };

function tokenize(q) {
  const toks = [];
  let i = 0;
  while (i < q.length) {
    const c = q[i];
    if (/\s/.test(c)) { i++; continue; }
    if (c === '/' && q[i + 1] === '/') { while (i < q.length && q[i] !== '\n') i++; continue; }
    if (c === '/' && q[i + 1] === '*') {
      const end = q.indexOf('*/', i + 2);
      if (end < 0) throw parseError(q, i, 'unterminated comment');
      i = end + 2;
      continue;
    }
    const pos = i;
    if (/[A-Za-z_$]/.test(c)) {
      while (i < q.length && /[\w$]/.test(q[i])) i++;
      const v = q.slice(pos, i);
      toks.push({ k: 'name', v, u: v.toUpperCase(), pos });
    } else if (c === '`' || c === '´' || c === '"' || c === "'") {
      let v = '';
      i++;
      while (i < q.length && q[i] !== c) {
        if (q[i] === '\\' && i + 1 < q.length) {
          const e = q[++i];
          if (e === 'u' && /^[0-9a-fA-F]{4}$/.test(q.slice(i + 1, i + 5))) { v += String.fromCharCode(parseInt(q.slice(i + 1, i + 5), 16)); i += 4; }
          else v += ESCAPES[e] ?? e;
        } else v += q[i];
        i++;
      }
      if (i >= q.length) throw parseError(q, pos, 'unterminated quoted text');
      i++;
      toks.push(c === '`' || c === '´' ? { k: 'name', v, u: null, quoted: true, pos } : { k: 'str', v, pos });
    } else if (/\d/.test(c) || (c === '.' && /\d/.test(q[i + 1] || '') && q[i - 1] !== '.')) {
      const m = /^(0[xX][0-9a-fA-F]+|0[bB][01]+|(\d+(\.\d+)?|\.\d+)([eE][+-]?\d+)?)/.exec(q.slice(i));
      i += m[0].length;
      toks.push({ k: 'num', v: /^0[bB]/.test(m[0]) ? parseInt(m[0].slice(2), 2) : Number(m[0]), pos });
    } else if (c === '@') {
      const coll = q[i + 1] === '@';
      i += coll ? 2 : 1;
      const m = /^\w+/.exec(q.slice(i));
      if (!m) throw parseError(q, pos, 'bind parameter');
      i += m[0].length;
      toks.push({ k: 'bind', v: m[0], coll, pos });
    } else {
      const op = OPS.find((o) => q.startsWith(o, i));
      if (!op) throw parseError(q, pos, `character '${c}'`);
      i += op.length;
      toks.push({ k: 'op', v: op, pos });
    }
  }
  toks.push({ k: 'eof', pos: q.length });
  return toks;
}

// ---------------------------------------------------------------- parser

const RESERVED = new Set(['FOR', 'RETURN', 'FILTER', 'SEARCH', 'SORT', 'LIMIT', 'LET', 'COLLECT', 'WITH', 'INTO',
  'AGGREGATE', 'INSERT', 'UPDATE', 'REPLACE', 'REMOVE', 'UPSERT', 'IN', 'OPTIONS', 'PRUNE', 'ASC', 'DESC', 'AND',
  'OR', 'NOT', 'LIKE', 'ALL', 'ANY', 'NONE', 'INBOUND', 'OUTBOUND', 'SHORTEST_PATH', 'GRAPH', 'DISTINCT',
  'TRUE', 'FALSE', 'NULL']);
const STATEMENT_START = new Set(['FOR', 'LET', 'RETURN', 'FILTER', 'SORT', 'LIMIT', 'COLLECT', 'UPDATE', 'UPSERT',
  'WITH']);
const DIRECTIONS = new Set(['INBOUND', 'OUTBOUND', 'ANY']);
const PSEUDO_VARS = new Set(['NEW', 'OLD']);
const CMP_OPS = new Set(['==', '!=', '<', '<=', '>', '>=']);

class Parser {
  constructor(q) {
    this.q = q;
    this.t = tokenize(q);
    this.i = 0;
    this.binds = new Set();
    this.colls = new Set();
    this.scopes = [new Set()];
    this.inSearch = false; // ALL/ANY/NONE are parsed only inside SEARCH
  }

  peek(o = 0) { return this.t[Math.min(this.i + o, this.t.length - 1)]; }
  next() { return this.t[this.i++]; }
  isKw(u, o = 0) { const t = this.peek(o); return t.k === 'name' && !t.quoted && t.u === u; }
  isOp(v, o = 0) { const t = this.peek(o); return t.k === 'op' && t.v === v; }
  acceptKw(u) { if (this.isKw(u)) { this.i++; return true; } return false; }
  acceptOp(v) { if (this.isOp(v)) { this.i++; return true; } return false; }
  fail(t = this.peek()) {
    const what = t.k === 'eof' ? 'end of query' : t.k === 'str' ? 'quoted string' : t.k === 'num' ? 'number'
      : t.k === 'bind' ? 'bind parameter' : t.k === 'op' ? `'${t.v}'` : `identifier '${t.v}'`;
    return parseError(this.q, t.pos, what);
  }
  expectKw(u) { if (!this.acceptKw(u)) throw this.fail(); }
  expectOp(v) { if (!this.acceptOp(v)) throw this.fail(); }
  name() {
    const t = this.next();
    if (t.k !== 'name' || (!t.quoted && RESERVED.has(t.u))) throw this.fail(t);
    return t.v;
  }
  declare(n) { this.scopes[this.scopes.length - 1].add(n); }
  isVar(n) { return this.scopes.some((s) => s.has(n)); }

  query() {
    if (this.isKw('WITH') && this.peek(1).k === 'name' && !this.isKw('COUNT', 1)) {
      this.i++;
      do { this.colls.add(this.name()); } while (this.acceptOp(','));
    }
    const body = this.body();
    if (this.peek().k !== 'eof') throw this.fail();
    return body;
  }

  body() {
    const out = [];
    while (this.peek().k !== 'eof' && !this.isOp(')')) {
      const st = this.statement();
      out.push(st);
      if (st.type === 'RETURN') break;
    }
    if (out.length === 0) throw this.fail();
    return out;
  }

  statement() {
    const t = this.next();
    const u = t.k === 'name' && !t.quoted ? t.u : null;
    switch (u) {
      case 'FOR': return this.forStatement();
      case 'LET': {
        const name = this.name();
        this.expectOp('=');
        const expr = this.expr();
        this.declare(name);
        return { type: 'LET', name, expr };
      }
      case 'FILTER': return { type: 'FILTER', expr: this.expr() };
      case 'SORT': {
        const keys = [];
        do {
          const expr = this.expr();
          const desc = this.acceptKw('DESC');
          if (!desc) this.acceptKw('ASC');
          keys.push({ expr, desc });
        } while (this.acceptOp(','));
        return { type: 'SORT', keys };
      }
      case 'LIMIT': {
        const a = this.expr();
        return this.acceptOp(',') ? { type: 'LIMIT', offset: a, count: this.expr() } : { type: 'LIMIT', offset: null, count: a };
      }
      case 'COLLECT': { // only COLLECT WITH COUNT INTO name
        this.expectKw('WITH');
        if (!this.isKw('COUNT')) throw this.fail();
        this.i++;
        this.expectKw('INTO');
        const countInto = this.name();
        this.scopes[this.scopes.length - 1] = new Set([countInto]);
        return { type: 'COLLECT', countInto };
      }
      case 'RETURN': {
        const distinct = this.acceptKw('DISTINCT');
        return { type: 'RETURN', distinct, expr: this.expr() };
      }
      case 'UPDATE': {
        const key = this.expr(true);
        const withExpr = this.acceptKw('WITH') ? this.expr(true) : null;
        if (!this.acceptKw('IN')) this.expectKw('INTO');
        return { type: 'UPDATE', key, with: withExpr, coll: this.collectionRef() };
      }
      case 'UPSERT': {
        const search = this.expr();
        this.expectKw('INSERT');
        const insert = this.expr();
        const mode = this.isKw('UPDATE') ? 'UPDATE' : this.isKw('REPLACE') ? 'REPLACE' : null;
        if (!mode) throw this.fail();
        this.i++;
        const update = this.expr(true);
        if (!this.acceptKw('IN')) this.expectKw('INTO');
        return { type: 'UPSERT', search, insert, mode, update, coll: this.collectionRef() };
      }
      default: throw this.fail(t);
    }
  }

  collectionRef() {
    const t = this.next();
    if (t.k === 'bind') {
      const key = t.coll ? '@' + t.v : t.v;
      this.binds.add(key);
      return { type: 'bind', name: key };
    }
    if (t.k !== 'name') throw this.fail(t);
    this.colls.add(t.v);
    return { type: 'coll', name: t.v };
  }

  forStatement() {
    const vars = [this.name()];
    while (this.acceptOp(',')) vars.push(this.name());
    this.expectKw('IN');
    const depthOperand = (o) => ['num', 'bind'].includes(this.peek(o).k);
    let depth = null;
    if (depthOperand(0) && this.isOp('..', 1) && depthOperand(2) && DIRECTIONS.has(this.peek(3).u)) {
      depth = [this.primary(), (this.i++, this.primary())];
    } else if (depthOperand(0) && DIRECTIONS.has(this.peek(1).u)) {
      const d = this.primary();
      depth = [d, d];
    }
    if (depth || (DIRECTIONS.has(this.peek().u) && !this.peek().quoted)) {
      const direction = this.next().u;
      let st;
      if (!depth && this.acceptKw('SHORTEST_PATH')) {
        const start = this.expr();
        this.expectKw('TO');
        st = { type: 'SHORTEST', vars, direction, start, target: this.expr() };
      } else {
        st = { type: 'TRAVERSAL', vars, direction, depth: depth || [{ type: 'lit', v: 1 }, { type: 'lit', v: 1 }], start: this.expr() };
      }
      if (this.isKw('GRAPH')) throw new ArangoError(400, 1501, 'AQL: named graphs are not supported by this stand-in (while parsing)');
      st.edges = [];
      do { st.edges.push(this.collectionRef()); } while (this.acceptOp(','));
      vars.forEach((v) => this.declare(v));
      if (st.type === 'TRAVERSAL' && this.acceptKw('PRUNE')) st.prune = this.expr();
      return st;
    }
    if (vars.length > 1) throw this.fail();
    const src = this.expr();
    this.declare(vars[0]);
    const st = { type: 'FOR', name: vars[0], src };
    if (this.acceptKw('SEARCH')) {
      this.inSearch = true;
      st.search = this.expr();
      this.inSearch = false;
    }
    return st;
  }

  // Expressions. noIn: a top-level IN ends the expression (UPDATE x IN coll).
  expr(noIn = false) {
    return this.binary(0, noIn);
  }

  // Precedence levels, lowest first: || , && , == != LIKE , IN (ALL/ANY/NONE only in SEARCH) , < <= > >=
  binary(level, noIn) {
    if (level === 5) return this.unary(noIn);
    let l = this.binary(level + 1, noIn);
    for (;;) {
      const t = this.peek();
      let node = null;
      if (level === 0 && (this.isOp('||') || this.isKw('OR'))) node = { type: 'or' };
      else if (level === 1 && (this.isOp('&&') || this.isKw('AND'))) node = { type: 'and' };
      else if (level === 2 && (this.isOp('==') || this.isOp('!='))) node = { type: 'cmp', op: t.v };
      else if (level === 2 && this.isKw('LIKE')) node = { type: 'like', neg: false };
      else if (level === 2 && this.isKw('NOT') && this.isKw('LIKE', 1)) { this.i++; node = { type: 'like', neg: true }; }
      else if (level === 3 && !noIn && this.isKw('IN')) node = { type: 'in', neg: false };
      else if (level === 3 && !noIn && this.isKw('NOT') && this.isKw('IN', 1)) { this.i++; node = { type: 'in', neg: true }; }
      else if (level === 3 && this.inSearch && ['ALL', 'ANY', 'NONE'].includes(t.u) && !t.quoted) {
        const o = this.peek(1);
        const op = o.k === 'op' && CMP_OPS.has(o.v) ? o.v : o.u === 'IN' ? 'IN' : o.u === 'NOT' && this.isKw('IN', 2) ? 'NOT IN' : null;
        if (op) { this.i += op === 'NOT IN' ? 2 : 1; node = { type: 'quant', q: t.u, op }; }
      }
      else if (level === 4 && t.k === 'op' && ['<', '<=', '>', '>='].includes(t.v)) node = { type: 'cmp', op: t.v };
      if (!node) return l;
      this.i++;
      node.l = l;
      node.r = this.binary(level + 1, noIn);
      l = node;
    }
  }

  unary(noIn) {
    if (this.acceptOp('!') || (this.isKw('NOT') && (this.i++, true))) return { type: 'not', o: this.unary(noIn) };
    let n = this.primary();
    for (;;) {
      if (this.acceptOp('.')) {
        const t = this.next();
        if (t.k === 'name') n = { type: 'attr', o: n, name: t.v };
        else if (t.k === 'bind') { this.binds.add(t.v); n = { type: 'index', o: n, i: { type: 'bind', name: t.v } }; }
        else throw this.fail(t);
      } else if (this.acceptOp('[')) {
        const i = this.expr();
        this.expectOp(']');
        n = { type: 'index', o: n, i };
      } else return n;
    }
  }

  primary() {
    const t = this.next();
    switch (t.k) {
      case 'num': case 'str': return { type: 'lit', v: t.v };
      case 'bind': {
        const key = t.coll ? '@' + t.v : t.v;
        this.binds.add(key);
        return { type: 'bind', name: key, coll: t.coll };
      }
      case 'op':
        if (t.v === '(') {
          if (STATEMENT_START.has(this.peek().u) && !this.peek().quoted) {
            this.scopes.push(new Set());
            const body = this.body();
            this.scopes.pop();
            this.expectOp(')');
            return { type: 'subquery', body };
          }
          const e = this.expr();
          this.expectOp(')');
          return e;
        }
        if (t.v === '[') {
          const items = [];
          while (!this.acceptOp(']')) {
            items.push(this.expr());
            if (!this.acceptOp(',') && !this.isOp(']')) throw this.fail();
          }
          return { type: 'array', items };
        }
        if (t.v === '{') return this.object();
        throw this.fail(t);
      case 'name': {
        if (!t.quoted && this.isOp('(') && !RESERVED.has(t.u)) return this.call(t);
        if (!t.quoted && (t.u === 'TRUE' || t.u === 'FALSE')) return { type: 'lit', v: t.u === 'TRUE' };
        if (!t.quoted && t.u === 'NULL') return { type: 'lit', v: null };
        if (!t.quoted && PSEUDO_VARS.has(t.u)) return { type: 'var', name: t.u };
        if (this.isVar(t.v)) return { type: 'var', name: t.v };
        if (!t.quoted && RESERVED.has(t.u)) throw this.fail(t);
        this.colls.add(t.v);
        return { type: 'coll', name: t.v };
      }
      default: throw this.fail(t);
    }
  }

  object() {
    const entries = [];
    while (!this.acceptOp('}')) {
      const t = this.next();
      let key;
      if (t.k === 'name' || t.k === 'str') key = { type: 'lit', v: t.v };
      else if (t.k === 'bind') { this.binds.add(t.v); key = { type: 'bind', name: t.v }; }
      else if (t.k === 'op' && t.v === '[') { key = this.expr(); this.expectOp(']'); }
      else throw this.fail(t);
      if (this.acceptOp(':')) entries.push({ key, value: this.expr() });
      else if (t.k === 'name') { this.i--; entries.push({ key, value: this.primary() }); }
      else throw this.fail();
      if (!this.acceptOp(',') && !this.isOp('}')) throw this.fail();
    }
    return { type: 'object', entries };
  }

  call(t) {
    this.expectOp('(');
    const args = [];
    while (!this.acceptOp(')')) {
      args.push(this.expr());
      if (!this.acceptOp(',') && !this.isOp(')')) throw this.fail();
    }
    if (!FUNCTIONS[t.u] && !SEARCH_FUNCTIONS.has(t.u)) {
      throw new ArangoError(404, 1540, `AQL: usage of unknown function '${t.v}()' (while parsing)`);
    }
    return { type: 'call', name: t.u, args };
  }
}

// ---------------------------------------------------------------- functions

const SEARCH_FUNCTIONS = new Set(['ANALYZER', 'PHRASE']);
const names = (args) => args.flatMap((a) => (Array.isArray(a) ? a : [a])).map(toStr);

function trim(s, how) {
  if (typeof how === 'string') {
    const set = new Set(how);
    let a = 0, b = s.length;
    while (a < b && set.has(s[a])) a++;
    while (b > a && set.has(s[b - 1])) b--;
    return s.slice(a, b);
  }
  const type = toNum(how ?? 0);
  return type === 1 ? s.trimStart() : type === 2 ? s.trimEnd() : s.trim();
}

function parseIdentifier(v) {
  const id = typeof v === 'string' ? v : toStr(get(v, '_id'));
  const at = id.indexOf('/');
  return at < 0 ? null : { collection: id.slice(0, at), key: id.slice(at + 1) };
}

const FUNCTIONS = {
  TO_STRING: (a) => toStr(a),
  LOWER: (a) => toStr(a).toLowerCase(),
  UPPER: (a) => toStr(a).toUpperCase(),
  TRIM: (a, how) => trim(toStr(a), how),
  SUBSTRING: (s, off, len) => {
    const str = [...toStr(s)];
    let o = Math.trunc(toNum(off));
    if (o < 0) o = Math.max(0, str.length + o);
    const l = len === undefined || len === null ? str.length : Math.trunc(toNum(len));
    return str.slice(o, o + Math.max(0, l)).join('');
  },
  REGEX_TEST: (text, re, ci, ctx) => {
    try {
      return new RegExp(toStr(re), truthy(ci) ? 'i' : '').test(toStr(text));
    } catch (e) {
      ctx.warn(1575, `invalid regex value '${toStr(re)}'`);
      return null;
    }
  },
  FIRST: (a) => (Array.isArray(a) && a.length ? a[0] : null),
  LENGTH: (a) => {
    if (a === null || a === undefined) return 0;
    if (Array.isArray(a)) return a.length;
    if (isObj(a)) return Object.keys(a).length;
    if (typeof a === 'boolean') return a ? 1 : 0;
    return [...toStr(a)].length;
  },
  SPLIT: (s, sep, limit) => {
    if (s === null || s === undefined) return null;
    const str = toStr(s);
    let parts;
    if (Array.isArray(sep)) parts = str.split(new RegExp(sep.map((x) => escapeRe(toStr(x))).join('|')));
    else if (sep === undefined || sep === null) parts = [str];
    else parts = str.split(toStr(sep));
    return limit === undefined || limit === null ? parts : parts.slice(0, Math.max(0, toNum(limit)));
  },
  MERGE: (...args) => {
    const list = args.length === 1 && Array.isArray(args[0]) ? args[0] : args;
    return Object.assign({}, ...list.filter(isObj));
  },
  KEEP: (doc, ...args) => {
    if (!isObj(doc)) return null;
    const out = {};
    for (const k of names(args)) if (own(doc, k)) out[k] = doc[k];
    return out;
  },
  UNSET: (doc, ...args) => {
    if (!isObj(doc)) return null;
    const drop = new Set(names(args));
    const out = {};
    for (const k of Object.keys(doc)) if (!drop.has(k)) out[k] = doc[k];
    return out;
  },
  TOKENS: (s, an) => (Array.isArray(s) ? s.map((x) => FUNCTIONS.TOKENS(x, an)) : analyze(an === undefined ? 'identity' : toStr(an), s)),
  STARTS_WITH: (s, prefix) => typeof prefix === 'string' && toStr(s).startsWith(prefix),
};
const NEEDS_CTX = new Set(['REGEX_TEST']);

// ---------------------------------------------------------------- evaluation

function ev(n, s, ctx) {
  switch (n.type) {
    case 'lit': return n.v;
    case 'bind': return n.coll ? ctx.docsOf(ctx.bindVars[n.name]) : ctx.bindVars[n.name];
    case 'var': return s[n.name] ?? null;
    case 'coll': return ctx.docsOf(n.name);
    case 'attr': return get(ev(n.o, s, ctx), n.name);
    case 'index': {
      const o = ev(n.o, s, ctx), i = ev(n.i, s, ctx);
      if (Array.isArray(o) && typeof i === 'number') return o[i < 0 ? o.length + i : i] ?? null;
      return isObj(o) ? get(o, toStr(i)) : null;
    }
    case 'array': return n.items.map((x) => ev(x, s, ctx));
    case 'object': {
      const out = {};
      for (const e of n.entries) out[toStr(ev(e.key, s, ctx))] = ev(e.value, s, ctx);
      return out;
    }
    case 'subquery': return runBody(n.body, s, ctx, false);
    case 'or': { const l = ev(n.l, s, ctx); return truthy(l) ? l : ev(n.r, s, ctx); }
    case 'and': { const l = ev(n.l, s, ctx); return truthy(l) ? ev(n.r, s, ctx) : l; }
    case 'not': return !truthy(ev(n.o, s, ctx));
    case 'cmp': return cmpOp(n.op, ev(n.l, s, ctx), ev(n.r, s, ctx));
    case 'in': {
      const r = ev(n.r, s, ctx), l = ev(n.l, s, ctx);
      const found = Array.isArray(r) && r.some((x) => equal(l, x));
      return n.neg ? !found : found;
    }
    case 'like': {
      const m = like(toStr(ev(n.l, s, ctx)), toStr(ev(n.r, s, ctx)));
      return n.neg ? !m : m;
    }
    case 'call': {
      if (SEARCH_FUNCTIONS.has(n.name)) throw new ArangoError(400, 1540, `AQL: function '${n.name}()' can only be used in SEARCH`);
      const args = n.args.map((a) => ev(a, s, ctx));
      if (NEEDS_CTX.has(n.name)) { while (args.length < FUNCTIONS[n.name].length - 1) args.push(undefined); args.push(ctx); }
      return FUNCTIONS[n.name](...args);
    }
    default: throw new Error('unknown node ' + n.type);
  }
}

function cmpOp(op, a, b) {
  const c = compare(a, b);
  switch (op) {
    case '==': return c === 0;
    case '!=': return c !== 0;
    case '<': return c < 0;
    case '<=': return c <= 0;
    case '>': return c > 0;
    default: return c >= 0;
  }
}

// ---------------------------------------------------------------- SEARCH

// The attribute path of `n` when it reads from the view's loop variable, else null.
function fieldPath(n, sv, s, ctx) {
  if (n.type === 'var') return n.name === sv.name ? [] : null;
  if (n.type === 'attr' || n.type === 'index') {
    const p = fieldPath(n.o, sv, s, ctx);
    if (!p) return null;
    return [...p, n.type === 'attr' ? n.name : toStr(ev(n.i, s, ctx))];
  }
  return null;
}

// Analyzers the view's link applies to the field, or null when the link does not index it.
function linkAnalyzers(path, sv, doc) {
  let node = sv.links[doc._id.slice(0, doc._id.indexOf('/'))];
  if (!node || path.length === 0) return null;
  let analyzers = node.analyzers && node.analyzers.length ? node.analyzers : ['identity'];
  for (const seg of path) {
    const child = node.fields && node.fields[seg];
    if (child) node = child;
    else if (node.includeAllFields) node = { includeAllFields: true };
    else return null;
    if (node.analyzers && node.analyzers.length) analyzers = node.analyzers;
  }
  return analyzers;
}

// The stored values at the path; array members count one by one, a missing attribute gives none.
function rawValues(path, doc) {
  let value = doc;
  for (const seg of path) {
    if (!isObj(value) || !own(value, seg)) return [];
    value = value[seg];
  }
  return Array.isArray(value) ? value.flat(Infinity) : [value];
}

// Terms the view holds for the field under the analyzer, or null when the field is not indexed.
function fieldValues(path, sv, s, analyzer) {
  const doc = s[sv.name];
  const analyzers = linkAnalyzers(path, sv, doc);
  if (!analyzers) return null;
  return rawValues(path, doc).flatMap((v) => (typeof v === 'string' ? (analyzers.includes(analyzer) ? analyze(analyzer, v) : []) : [v]));
}

function searchMatch(n, s, ctx, sv, analyzer) {
  const field = (x) => fieldPath(x, sv, s, ctx);
  switch (n.type) {
    case 'and': return searchMatch(n.l, s, ctx, sv, analyzer) && searchMatch(n.r, s, ctx, sv, analyzer);
    case 'or': return searchMatch(n.l, s, ctx, sv, analyzer) || searchMatch(n.r, s, ctx, sv, analyzer);
    case 'not': return !searchMatch(n.o, s, ctx, sv, analyzer);
    case 'call': {
      if (n.name === 'ANALYZER') return searchMatch(n.args[0], s, ctx, sv, toStr(ev(n.args[1], s, ctx)));
      const path = n.args.length && field(n.args[0]);
      if (n.name === 'PHRASE' && path) {
        const an = n.args.length > 2 ? toStr(ev(n.args[2], s, ctx)) : analyzer;
        const phrase = analyze(an, ev(n.args[1], s, ctx));
        const analyzers = linkAnalyzers(path, sv, s[sv.name]);
        if (!analyzers || !analyzers.includes(an) || phrase.length === 0) return false;
        return rawValues(path, s[sv.name]).some((v) => {
          const toks = analyze(an, v);
          return toks.some((_, i) => phrase.every((p, j) => toks[i + j] === p));
        });
      }
      if (n.name === 'STARTS_WITH' && path) {
        const vals = fieldValues(path, sv, s, analyzer) || [];
        const prefixes = [].concat(ev(n.args[1], s, ctx)).filter((p) => typeof p === 'string');
        return vals.some((v) => typeof v === 'string' && prefixes.some((p) => v.startsWith(p)));
      }
      return truthy(ev(n, s, ctx));
    }
    case 'cmp': {
      const lp = field(n.l), rp = lp ? null : field(n.r);
      if (!lp && !rp) return truthy(ev(n, s, ctx));
      const vals = fieldValues(lp || rp, sv, s, analyzer) || [];
      const other = ev(lp ? n.r : n.l, s, ctx);
      if (n.op === '!=') return !vals.some((v) => equal(v, other));
      return vals.some((v) => (lp ? cmpOp(n.op, v, other) : cmpOp(n.op, other, v)));
    }
    case 'in': {
      const lp = field(n.l), rp = lp ? null : field(n.r);
      if (!lp && !rp) return truthy(ev(n, s, ctx));
      const vals = fieldValues(lp || rp, sv, s, analyzer) || [];
      const other = ev(lp ? n.r : n.l, s, ctx);
      const found = lp ? Array.isArray(other) && vals.some((v) => other.some((o) => equal(v, o))) : vals.some((v) => equal(v, other));
      return n.neg ? !found : found;
    }
    case 'quant': {
      const rp = field(n.r);
      if (!rp || !['IN', '=='].includes(n.op)) throw new ArangoError(400, 1501, `AQL: ${n.q} ${n.op} is only supported on a view field by this stand-in`);
      const vals = fieldValues(rp, sv, s, analyzer) || [];
      const items = [].concat(ev(n.l, s, ctx));
      const hits = items.filter((x) => vals.some((v) => equal(v, x))).length;
      return n.q === 'ALL' ? hits === items.length : n.q === 'ANY' ? hits > 0 : hits === 0;
    }
    default: return truthy(ev(n, s, ctx));
  }
}

// ---------------------------------------------------------------- graph

function vertexId(v) {
  if (typeof v === 'string') return v.includes('/') ? v : null;
  const id = get(v, '_id');
  return typeof id === 'string' && id.includes('/') ? id : null;
}

function neighbours(ctx, edgeColls, id, direction) {
  const out = [];
  for (const coll of edgeColls) {
    for (const e of ctx.docs(coll).values()) {
      if (direction !== 'INBOUND' && e._from === id) out.push([e, e._to]);
      else if (direction !== 'OUTBOUND' && e._to === id) out.push([e, e._from]);
    }
  }
  return out;
}

function traverse(st, row, ctx) {
  const start = vertexId(ev(st.start, row, ctx));
  if (!start) {
    ctx.warn(10, 'Invalid input for traversal: Only id strings or objects with _id are allowed');
    return [];
  }
  const min = toNum(ev(st.depth[0], row, ctx)), max = toNum(ev(st.depth[1], row, ctx));
  const edgeColls = st.edges.map((c) => ctx.edgeCollection(c, row));
  const [vName, eName, pName] = st.vars;
  const out = [];
  const visit = (id, edge, depth, vertices, edges) => {
    const v = ctx.vertex(id, depth > 0);
    const vars = { [vName]: v };
    if (eName) vars[eName] = edge;
    if (pName) vars[pName] = { vertices: [...vertices, v], edges };
    const pruned = st.prune ? truthy(ev(st.prune, { ...row, ...vars }, ctx)) : false;
    if (depth >= min) out.push(vars);
    if (pruned || depth >= max) return;
    for (const [e, next] of neighbours(ctx, edgeColls, id, st.direction)) {
      if (edges.some((x) => x._id === e._id)) continue;
      visit(next, e, depth + 1, [...vertices, v], [...edges, e]);
    }
  };
  visit(start, null, 0, [], []);
  return out;
}

function shortestPath(st, row, ctx) {
  const from = vertexId(ev(st.start, row, ctx)), to = vertexId(ev(st.target, row, ctx));
  if (!from || !to) {
    ctx.warn(10, 'Invalid input for Shortest Path: Only id strings or objects with _id are allowed');
    return [];
  }
  const edgeColls = st.edges.map((c) => ctx.edgeCollection(c, row));
  const parent = new Map([[from, null]]);
  const queue = [from];
  while (queue.length && !parent.has(to)) {
    const id = queue.shift();
    for (const [e, next] of neighbours(ctx, edgeColls, id, st.direction)) {
      if (!parent.has(next)) { parent.set(next, [id, e]); queue.push(next); }
    }
  }
  if (!parent.has(to)) return [];
  const path = [];
  for (let id = to; id !== null;) {
    const p = parent.get(id);
    path.unshift([id, p ? p[1] : null]);
    id = p ? p[0] : null;
  }
  const [vName, eName] = st.vars;
  return path.map(([id, e]) => (eName ? { [vName]: ctx.vertex(id), [eName]: e } : { [vName]: ctx.vertex(id) }));
}

// ---------------------------------------------------------------- statements

function iterateFor(st, row, ctx) {
  const src = st.src;
  const name = src.type === 'coll' ? src.name : src.type === 'bind' && src.coll ? ctx.bindVars[src.name] : null;
  const view = name !== null ? ctx.view(name) : null;
  if (view) {
    let docs = Object.keys(view.links).flatMap((c) => ctx.docsOf(c));
    const sorts = view.primarySort || [];
    if (sorts.length) {
      const key = (d, f) => f.split('.').reduce((o, k) => get(o, k), d);
      docs = [...docs].sort((a, b) => {
        for (const p of sorts) {
          const c = compare(key(a, p.field), key(b, p.field));
          if (c) return p.asc === false || p.direction === 'desc' ? -c : c;
        }
        return 0;
      });
    }
    if (!st.search) return docs;
    const sv = { name: st.name, links: view.links };
    return docs.filter((d) => searchMatch(st.search, { ...row, [st.name]: d }, ctx, sv, 'identity'));
  }
  if (st.search) throw new ArangoError(400, 1501, 'AQL: SEARCH can only be used on views (while parsing)');
  const value = ev(src, row, ctx);
  if (!Array.isArray(value)) {
    throw new ArangoError(400, 1563, `AQL: collection or array expected as operand to FOR loop; you provided a value of type '${['null', 'bool', 'number', 'string', 'array', 'object'][rank(value)]}' (while executing)`);
  }
  return value;
}

function limitValue(n, row, ctx) {
  const v = ev(n, row, ctx);
  if (typeof v !== 'number' || v < 0) throw new ArangoError(400, 1521, 'AQL: limit value is not a valid number (while parsing)');
  return Math.trunc(v);
}

function modify(st, row, ctx) {
  const coll = ctx.collection(st.coll, row);
  let res;
  if (st.type === 'UPDATE') {
    const k = ev(st.key, row, ctx);
    const key = typeof k === 'string' ? k : get(k, '_key');
    if (typeof key !== 'string') throw new ArangoError(400, 1226, 'AQL: missing document key (while executing)');
    res = ctx.ops.update(coll, key, st.with ? ev(st.with, row, ctx) : k);
  } else { // UPSERT
    const search = ev(st.search, row, ctx);
    if (!isObj(search)) throw new ArangoError(400, 1227, 'AQL: search document for UPSERT must be an object');
    const keys = Object.keys(search);
    const found = keys.length === 1 && keys[0] === '_key' ? ctx.docs(coll).get(toStr(search._key))
      : [...ctx.docs(coll).values()].find((d) => keys.every((k) => equal(get(d, k), search[k])));
    if (found) {
      const data = ev(st.update, { ...row, OLD: found }, ctx);
      res = ctx.ops[st.mode === 'UPDATE' ? 'update' : 'replace'](coll, found._key, data);
    } else {
      res = ctx.ops.insert(coll, ev(st.insert, { ...row, OLD: null }, ctx));
    }
  }
  ctx.stats.writesExecuted++;
  return { ...row, NEW: res.doc ?? null, OLD: res.old ?? null };
}

function runBody(body, scope, ctx, top) {
  let rows = [scope];
  for (const st of body) {
    switch (st.type) {
      case 'FOR':
        rows = rows.flatMap((r) => iterateFor(st, r, ctx).map((v) => ({ ...r, [st.name]: v })));
        break;
      case 'TRAVERSAL':
        rows = rows.flatMap((r) => traverse(st, r, ctx).map((vars) => ({ ...r, ...vars })));
        break;
      case 'SHORTEST':
        rows = rows.flatMap((r) => shortestPath(st, r, ctx).map((vars) => ({ ...r, ...vars })));
        break;
      case 'LET':
        rows = rows.map((r) => ({ ...r, [st.name]: ev(st.expr, r, ctx) }));
        break;
      case 'FILTER': {
        const before = rows.length;
        rows = rows.filter((r) => truthy(ev(st.expr, r, ctx)));
        ctx.stats.filtered += before - rows.length;
        break;
      }
      case 'SORT': {
        const keyed = rows.map((r) => [r, st.keys.map((k) => ev(k.expr, r, ctx))]);
        keyed.sort((a, b) => {
          for (let i = 0; i < st.keys.length; i++) {
            const c = compare(a[1][i], b[1][i]);
            if (c) return st.keys[i].desc ? -c : c;
          }
          return 0;
        });
        rows = keyed.map((k) => k[0]);
        break;
      }
      case 'LIMIT': {
        const offset = st.offset ? limitValue(st.offset, scope, ctx) : 0;
        const count = limitValue(st.count, scope, ctx);
        if (top) ctx.fullCount = rows.length;
        rows = rows.slice(offset, offset + count);
        break;
      }
      case 'COLLECT':
        rows = [{ ...scope, [st.countInto]: rows.length }];
        break;
      case 'RETURN': {
        const values = rows.map((r) => ev(st.expr, r, ctx));
        if (!st.distinct) return values;
        const seen = new Set();
        return values.filter((v) => !seen.has(canon(v)) && seen.add(canon(v)));
      }
      default:
        rows = rows.map((r) => modify(st, r, ctx));
    }
  }
  return [];
}

// ---------------------------------------------------------------- entry point

// Parses the query, checks its bind parameters (1551 missing, 1552 unused, 1553 bad @@ value)
// and collections (1203), then evaluates it. `env` supplies data access and write operations.
function execute(query, bindVars, env) {
  const parser = new Parser(toStr(query));
  const body = parser.query();
  bindVars = bindVars || {};
  for (const name of parser.binds) {
    if (!own(bindVars, name)) {
      throw new ArangoError(400, 1551, `AQL: no value specified for declared bind parameter '${name.replace(/^@/, '')}' (while parsing)`);
    }
    if (name.startsWith('@') && typeof bindVars[name] !== 'string') {
      throw new ArangoError(400, 1553, `AQL: bind parameter '${name}' has an invalid value or type (while parsing)`);
    }
  }
  for (const name of Object.keys(bindVars)) {
    if (!parser.binds.has(name)) {
      throw new ArangoError(400, 1552, `AQL: bind parameter '${name}' was not declared in the query (while parsing)`);
    }
  }
  const collNames = [...parser.colls, ...[...parser.binds].filter((b) => b.startsWith('@')).map((b) => bindVars[b])];
  for (const name of collNames) {
    if (!env.exists(name)) throw new ArangoError(404, 1203, `AQL: collection or view not found: ${name} (while parsing)`);
  }
  const warnings = [];
  const ctx = {
    ...env,
    bindVars,
    fullCount: null,
    stats: { writesExecuted: 0, writesIgnored: 0, scannedFull: 0, scannedIndex: 0, filtered: 0 },
    warn: (code, message) => { if (warnings.length < 10) warnings.push({ code, message }); },
  };
  ctx.collection = (ref) => env.collection(ref.type === 'bind' ? bindVars[ref.name] : ref.name);
  ctx.edgeCollection = ctx.collection;
  ctx.vertex = (id, warn = true) => {
    const p = parseIdentifier(id);
    const doc = p && env.exists(p.collection) ? env.document(p.collection, p.key) : null;
    if (!doc && warn) ctx.warn(1202, `vertex '${id}' not found`);
    return doc;
  };
  const result = runBody(body, {}, ctx, true);
  return { result, warnings, stats: ctx.stats, fullCount: ctx.fullCount === null ? result.length : ctx.fullCount };
}

module.exports = { execute, ArangoError, compare, isObj };
